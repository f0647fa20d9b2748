/*
 * Home agri-tech response carrying a list of NyjtItemBean articles in data.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 首页农业技术咨询 返回的数据实体
 */


public class NyjtDataBean extends ResponseBean {

    public List<NyjtItemBean> data;
}
