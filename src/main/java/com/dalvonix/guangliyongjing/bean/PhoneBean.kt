package com.dalvonix.guangliyongjing.bean

/** A contact of the phone book: its name and number. */
class PhoneBean(var name: String = "", var telPhone: String = "")
