/*
 * One circle record: group id, name, description, picture, type name, owner user id and a wxinfo
 * string.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//圈子数据bean
public class QzEntity implements Serializable {

    public String wxinfo;
    public String groupid;
    public String typename;
    public String createtime;
    public String userid;
    public String groupdesc;
    public String groupname;
    public String grouppic;
}
