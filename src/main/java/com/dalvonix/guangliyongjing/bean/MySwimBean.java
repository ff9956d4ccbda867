/*
 * Holds a list of swim records as data.data. Each DataBean carries ids, the owner's avatar and
 * nickname, a time text, a type with its name, a place, comment and like counts, an is_like flag
 * and an InfoBean of details. Every level down to the record list and each record's info starts
 * non-null, so a new bean reads as an empty list rather than null. InfoBean and DataArrsBean are
 * nested in MySwimBean itself, not in DataBean, so Java code names them MySwimBean.InfoBean and
 * MySwimBean.DataArrsBean.
 */
package com.dalvonix.guangliyongjing.bean;

import java.util.ArrayList;
import java.util.List;

public class MySwimBean {
    /**
     * Starts as an empty DataBeanX; getData() returns null only after setData(null).
     */
    private DataBeanX data = new DataBeanX();

    public DataBeanX getData() { return data; }
    public void setData(DataBeanX data) { this.data = data; }

    public static class DataBeanX {
        /**
         * An ArrayList by default; setData stores the caller's list itself, not a copy.
         */
        private List<DataBean> data = new ArrayList<>();

        public List<DataBean> getData() { return data; }
        public void setData(List<DataBean> data) { this.data = data; }

        public static class DataBean {
            private int id;
            private int info_id;
            /**
             * user_id is text that starts empty, while id and info_id are ints that start at 0, so
             * comparing user_id with an int needs a conversion.
             */
            private String user_id = "";
            /**
             * head_img, user_nickname, time_str and place have no default and read null until set.
             */
            private String head_img;
            private String user_nickname;
            private String time_str;
            /**
             * type is an int kept beside its text name type_name, which starts empty.
             */
            private int type;
            private String type_name = "";
            private String place;
            private int comments_number;
            private int like_number;
            private int is_like;
            /**
             * Each new record gets its own empty InfoBean, so getInfo() is non-null until
             * setInfo(null).
             */
            private InfoBean info = new InfoBean();

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getInfo_id() { return info_id; }
            public void setInfo_id(int info_id) { this.info_id = info_id; }
            public String getUser_id() { return user_id; }
            public void setUser_id(String user_id) { this.user_id = user_id; }
            public String getHead_img() { return head_img; }
            public void setHead_img(String head_img) { this.head_img = head_img; }
            public String getUser_nickname() { return user_nickname; }
            public void setUser_nickname(String user_nickname) { this.user_nickname = user_nickname; }
            public String getTime_str() { return time_str; }
            public void setTime_str(String time_str) { this.time_str = time_str; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
            public String getType_name() { return type_name; }
            public void setType_name(String type_name) { this.type_name = type_name; }
            public String getPlace() { return place; }
            public void setPlace(String place) { this.place = place; }
            public int getComments_number() { return comments_number; }
            public void setComments_number(int comments_number) { this.comments_number = comments_number; }
            public int getLike_number() { return like_number; }
            public void setLike_number(int like_number) { this.like_number = like_number; }
            public int getIs_like() { return is_like; }
            public void setIs_like(int is_like) { this.is_like = is_like; }
            public InfoBean getInfo() { return info; }
            public void setInfo(InfoBean info) { this.info = info; }
        }
    }

    public static class InfoBean {
        private String create_time;
        private String swim_time_format;
        /**
         * Most measures here are text; only distance is an int, starting at 0.
         */
        private String strk_min;
        private String swim_cal;
        private int distance;
        private String pool_length;
        private String swim_speed;
        /**
         * Starts as an empty list, so iterating the segments of a new InfoBean does nothing.
         */
        private List<DataArrsBean> data_arrs = new ArrayList<>();

        public String getCreate_time() { return create_time; }
        public void setCreate_time(String create_time) { this.create_time = create_time; }
        public String getSwim_time_format() { return swim_time_format; }
        public void setSwim_time_format(String swim_time_format) { this.swim_time_format = swim_time_format; }
        public String getStrk_min() { return strk_min; }
        public void setStrk_min(String strk_min) { this.strk_min = strk_min; }
        public String getSwim_cal() { return swim_cal; }
        public void setSwim_cal(String swim_cal) { this.swim_cal = swim_cal; }
        public int getDistance() { return distance; }
        public void setDistance(int distance) { this.distance = distance; }
        public String getPool_length() { return pool_length; }
        public void setPool_length(String pool_length) { this.pool_length = pool_length; }
        public String getSwim_speed() { return swim_speed; }
        public void setSwim_speed(String swim_speed) { this.swim_speed = swim_speed; }
        public List<DataArrsBean> getData_arrs() { return data_arrs; }
        public void setData_arrs(List<DataArrsBean> data_arrs) { this.data_arrs = data_arrs; }
    }

    /**
     * Carries one field, unit, which starts as an empty string.
     */
    public static class DataArrsBean {
        private String unit = "";

        public String getUnit() { return unit; }
        public void setUnit(String unit) { this.unit = unit; }
    }
}
