/*
 * Paged order response whose page holds int paging counters and a list of GoodsOrderBean orders.
 */
package com.tt.love_agriculture.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderListBean extends ResponseBean {
    public ResponseOrderBean page;

    public static class ResponseOrderBean {

        public int totalCount;
        public int totalPage;
        public int pageSize;
        public int currPage;
        /**
         * Gson annotation binding the JSON key "list" to this field, matching the field's own
         * name.
         */
        @SerializedName("list")

        public List<GoodsOrderBean> list;
    }

}
