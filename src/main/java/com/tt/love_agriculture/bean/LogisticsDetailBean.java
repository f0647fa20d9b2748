/*
 * Shipment tracking response: carrier name, code and phone, image, current status, and the list of
 * LogisticsBean steps in logi.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 物流详情bean
 */

public class LogisticsDetailBean extends ResponseBean {

    public String img;
    public String logiComTel;
    public String logiCode;
    public String logiCompany;
    public String currentStatus;
    public List<LogisticsBean> logi;

}
