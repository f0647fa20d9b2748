/*
 * Returned-goods response: data lists after-sale requests, each with its order number, audit state
 * and time, request type, memo and the order goods lines it covers.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 退货商品bean
 */

public class RejectOrderBean extends ResponseBean {

    public List<RejectedBean> data;

    public static class RejectedBean implements Serializable {
        public String saledesc;
        public String orderno;
        public String audit;
        public String audittime;
        public String memo;
        public String createtime;
        public String types;
        public String status;
        public List<GoodsOrder> goods;
    }
}
