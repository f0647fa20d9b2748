/*
 * SMS code response holding data as a string, with its own fixed serialVersionUID.
 */
package com.tt.love_agriculture.bean;

/**
 * 短信验证码返回的结果 bean
 */
public class SmsCodeBean extends ResponseBean {
    private static final long serialVersionUID = 5091848039247676730L;
    public String data ;
}
