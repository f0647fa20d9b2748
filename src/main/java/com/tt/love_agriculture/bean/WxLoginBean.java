/*
 * WeChat login profile with openid, unionid, nickname, sex, locale and avatar fields; toString
 * renders them as JSON-like text with single quotes.
 */
package com.tt.love_agriculture.bean;

public class WxLoginBean extends ResponseBean {

    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;

    /**
     * Strings go in single quotes and sex stays bare, so a sex of 1 and a null city give 'sex':1
     * and 'city':'null'.
     */
    @Override
    public String toString() {
        return "{" +
                "'openid':'" + openid + '\'' +
                ", 'nickname':'" + nickname + '\'' +
                ", 'sex':" + sex +
                ", 'language':'" + language + '\'' +
                ", 'city':'" + city + '\'' +
                ", 'province':'" + province + '\'' +
                ", 'country':'" + country + '\'' +
                ", 'headimgurl':'" + headimgurl + '\'' +
                ", 'unionid':'" + unionid + '\'' +
                '}';
    }
}
