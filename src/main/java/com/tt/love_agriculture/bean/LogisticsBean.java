/*
 * One tracking step with date, time, status text, detail and an isReal flag.
 */
package com.tt.love_agriculture.bean;

/**
 * 物流bean
 */

public class LogisticsBean extends ResponseBean {

    public String status;
    public String date;
    public String detail;
    public String time;
    public boolean isReal;

}
