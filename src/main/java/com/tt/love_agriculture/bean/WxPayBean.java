/*
 * WeChat Pay prepay response: nonce, app id, signature, merchant id, prepay id, and result code or
 * error text.
 */
package com.tt.love_agriculture.bean;

/**
 * 微信支付
 */

public class WxPayBean extends ResponseBean {

    public String nonce_str;
    public String appid;
    public String sign;
    public String mch_id;
    public String prepay_id;
    public String result_code;
    public String err_code_des;

    /**
     * Prints only the first five fields and leaves out result_code and err_code_des.
     */
    @Override
    public String toString() {
        return "WxPayBean{" +
                "nonce_str='" + nonce_str + '\'' +
                ", appid='" + appid + '\'' +
                ", sign='" + sign + '\'' +
                ", mch_id='" + mch_id + '\'' +
                ", prepay_id='" + prepay_id + '\'' +
                '}';
    }
}
