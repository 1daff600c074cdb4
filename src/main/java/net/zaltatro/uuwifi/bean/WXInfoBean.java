package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat user profile. Serializable so it can be stored in the preferences and passed in Intents.
 * A WeChat reply carries errcode only on failure, so errcode stays 0 on success.
 */
public class WXInfoBean implements Serializable {

    private int errcode;
    private String errmsg;
    private String nickname;
    private String headimgurl;
    private int sex;
    private String province;
    private String city;
    private String openid;
    private String unionid;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public WXInfoBean() {
    }

    /**
     * The error message WeChat sent with errcode.
     */
    public String onReason() {
        return errmsg;
    }
}
