/*
 * One comment record with its own code and msg from ResponseBean and the commenting user's profile
 * in userEntity; commentCount is its only int field.
 */
package com.tt.love_agriculture.bean;

public class CommentEntity extends ResponseBean {
    public String attachment;
    public String commencreateusertCount;
    public int commentCount;
    public String content;
    public String createtime;
    public String host;
    public String hosttype;
    public String id;
    public String pid;
    public String score;
    public String status;
    public UseEntity userEntity;

}
