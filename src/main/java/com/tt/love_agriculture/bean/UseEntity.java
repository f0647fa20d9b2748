/*
 * User profile record, nested as the user of each comment: names, contact, identity, birth, sex,
 * referee, token and status, all strings.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//个人数据bean
public class UseEntity implements Serializable {

    public String headpic;
    public String realname;
    public String pwd;
    public String phonenumber;
    public String createtime;
    public String origin;
    public String idcard;
    public String referee;
    public String id;
    public String sex;
    public String token;
    public String status;
    public String birth;
    public String username;

}
