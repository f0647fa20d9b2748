/*
 * Upload response carrying a uuid, with its own fixed serialVersionUID.
 */
package com.tt.love_agriculture.bean;

/**
 * 文件上传 返回的bean
 */
public class FileBean extends ResponseBean {
    private static final long serialVersionUID = 5091848039247676730L;
    public String uuid;
}
