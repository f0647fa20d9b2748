/*
 * Video response holding an id and a video name.
 */
package com.tt.love_agriculture.bean;

//手机视频Bean
public class  NyzjVideoBean extends ResponseBean {

    public String id;
    public String videoName;
}
