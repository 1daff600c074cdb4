/*
 * Holds a shop reply: a result code and reason, plus a DataBean with per-state order counts, an
 * account flag and the shop user's details. onReason maps the code to a display message and falls
 * back to the server's reason.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for the shop order counters and the shop user. Serializable so it can be stored
 * in the preferences and passed in Intents. Code stays -1 until the response sets it.
 */
public class OrderNumberBean implements Serializable {

    private int code = -1;
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * null until setData is called; getData returns it as is.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Prefers AppUtils.getErrorMessage(code). When that is null or empty the stored reason is
     * returned, its initial "" if never set, so with code -1 and nothing set the result depends
     * only on that lookup.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * Order counts (cart, to pay, to receive, to ship, returns), account level and the user.
     */
    public static class DataBean implements Serializable {

        /**
         * Counters are ints and stay 0 until their setters are called.
         */
        private int gwc;
        private int fk;
        private int sh;
        private int fh;
        private int th;
        /**
         * accountFlag is kept as a String, not parsed.
         */
        private String accountFlag;
        /**
         * Serializing this bean writes userInfo too, which is why UserInfoBean implements
         * Serializable.
         */
        private UserInfoBean userInfo;

        public int getGwc() {
            return gwc;
        }

        public void setGwc(int gwc) {
            this.gwc = gwc;
        }

        public int getFk() {
            return fk;
        }

        public void setFk(int fk) {
            this.fk = fk;
        }

        public int getSh() {
            return sh;
        }

        public void setSh(int sh) {
            this.sh = sh;
        }

        public int getFh() {
            return fh;
        }

        public void setFh(int fh) {
            this.fh = fh;
        }

        public int getTh() {
            return th;
        }

        public void setTh(int th) {
            this.th = th;
        }

        public String getAccountFlag() {
            return accountFlag;
        }

        public void setAccountFlag(String accountFlag) {
            this.accountFlag = accountFlag;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * The shop user.
         */
        public static class UserInfoBean implements Serializable {

            /**
             * All three fields are kept as strings and stay null until set.
             */
            private String phone;
            private String userImg;
            private String nickName;

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getUserImg() {
                return userImg;
            }

            public void setUserImg(String userImg) {
                this.userImg = userImg;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }
        }
    }
}
