/*
 * Paged response of the user's own supply and demand posts: data holds string paging counters and
 * a private list of PublishListBean entries, reached only through getList and setList.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//我的发布数据bean
public class MyPublishBean extends ResponseBean {

    public PublishDataBean data;

    public static class PublishDataBean {

        public String currPage;
        public String pageSize;
        public String totalCount;
        public String totalPage;
        private List<PublishListBean> list;

        public List<PublishListBean> getList() {
            return list;
        }

        public void setList(List<PublishListBean> list) {
            this.list = list;
        }
    }

    /**
     * One published post; productname and productdesc describe the offer, goodsname and
     * producttype are kept beside them, and price and cnt are strings, not numbers.
     */
    public static class PublishListBean {

        public String address;//所属地址
        public String contact;//联系人
        public String createtime;//创建时间
        public String pic;//对应图片地址
        public String cnt;//数量
        public String createuser;//用户id
        public String demandtype;//需求类型
        public String detailaddress;//详细地址
        public String phonenumber;//手机号
        public String price;//价格
        public String productdesc;//供给详情
        public String id;
        public String status;
        public String productname;//供给名称
        public String goodsname;
        public String producttype;
    }
}
