package com.tt.love_agriculture.bean;

import java.io.Serializable;

//商品退货实体bean
public class SalesReturnEntity implements Serializable {

    /**
     * Same fields as RejectedBean apart from the goods list.
     */
    public String saledesc;//售后说明
    public String orderno;//订单编号
    public String audit;//审核状态
    public String audittime;//审批时间
    public String memo;//审批摘要
    public String createtime;//申请时间
    public String types;//售后类型
    public String status;
}
