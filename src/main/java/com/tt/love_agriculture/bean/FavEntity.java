/*
 * One follow record; every field, favtype included, is a string.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//关注数据bean
public class FavEntity implements Serializable {
    public String id;
    public String host;
    public String createuser;
    public String status;
    public String favtype;

}
