/*
 * Response model for one page of records: page carries the current page, total count, page size
 * and page count with the list, and each record holds type, id, status, creator, creation time and
 * a GoodsBean in hostDetail.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

public class YzscCollectBean extends ResponseBean {

    public CollectListBean page;

    public static class CollectListBean{

        public int currPage;
        public int totalCount;
        public int pageSize;
        public int totalPage;
        public List<CollectBean> list;

    }

    public static class CollectBean{

        public String favtype;
        public String id;
        public GoodsBean hostDetail;
        public String createuser;
        public String createtime;
        public String status;
    }
}
