package com.tt.love_agriculture.Model;

import java.io.Serializable;

/**
 * 供需 model: one bast/list item (supply or demand listing), filled by Gson. goodsDetailUrl is not
 * sent by the server: the list screens set it before passing the item to XcbstGoodsDetailActivity
 * as the "XcbstGoodsDetail" extra.
 */
public class SsgyModel implements Serializable {

    public String id;
    public String productname;
    public String producttype;
    public String productdesc;
    public String price;
    public String pic;
    public String phonenumber;
    public String createtime;
    public String goodsDetailUrl;

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getProducttype() {
        return producttype;
    }
}
