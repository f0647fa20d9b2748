/*
 * Paged response of the user's goods; unlike most page beans here, GoodsItem keeps its paging
 * counters as strings.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//我的商品数据bean
public class GoodsListBean extends ResponseBean {

    public GoodsItem page;

    public static class GoodsItem {

        public String currPage;
        public String pageSize;
        public String totalCount;
        public String totalPage;
        public List<GoodsBean> list;

    }
}
