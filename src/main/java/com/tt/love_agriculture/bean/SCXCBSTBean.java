package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏供需 bean: the bast/info/{id} reply, data holds the one listing.
 */
public class SCXCBSTBean extends ResponseBean {

    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Passed to XcbstGoodsDetailActivity as the "XcbstGoodsDetail" extra; goodsDetailUrl is set by
     * the caller, not sent by the server.
     */
    public static class DataBean implements Serializable {

        public String goodsDetailUrl;
        private String id;
        private String productname;
        private String producttype;
        private String productdesc;
        private String price;
        private String pic;
        private String phonenumber;
        private String createtime;

        public String getId() {
            return id;
        }

        public String getProductname() {
            return productname;
        }

        public String getProducttype() {
            return producttype;
        }

        public String getProductdesc() {
            return productdesc;
        }

        public String getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
