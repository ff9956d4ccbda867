package com.dalvonix.guangliyongjing.bean;

/** Answer of binding a phone to a WeChat account: the same shape as a login. */
public class WxBindBean extends LoginBean {
}
