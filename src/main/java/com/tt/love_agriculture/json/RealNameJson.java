/*
 * Holds the ID-card number and real name used for real-name verification.
 */
package com.tt.love_agriculture.json;

/**
 * 注释： 实名认证的json对象
 */
public class RealNameJson {
        public String idcard;
        public String realname;
}
