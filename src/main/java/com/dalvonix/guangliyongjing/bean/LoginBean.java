/*
 * Login answer, with the user's id and user_token in data.userinfo. Each level is created
 * non-null, so a new LoginBean reads id 0 and an empty token rather than null through
 * getData().getUserinfo().
 */
package com.dalvonix.guangliyongjing.bean;

public class LoginBean {
    private DataBean data = new DataBean();

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private UserinfoBean userinfo = new UserinfoBean();

        public UserinfoBean getUserinfo() { return userinfo; }
        public void setUserinfo(UserinfoBean userinfo) { this.userinfo = userinfo; }
    }

    public static class UserinfoBean {
        private int id;
        private String user_token = "";

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getUser_token() { return user_token; }
        public void setUser_token(String user_token) { this.user_token = user_token; }
    }
}
