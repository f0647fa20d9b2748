package com.tt.love_agriculture.Model;

/**
 * 农商平台商品 model: one store goods item (goods/list). Prices are Strings and are shown as they
 * come.
 */
public class NsptGoodsModel {

    private String goodsname;
    private String goodspic;
    private String label;
    private String currentprice;
    private String originalprice;

    public String getGoodsname() {
        return goodsname;
    }

    public String getGoodspic() {
        return goodspic;
    }

    public String getLabel() {
        return label;
    }

    public String getCurrentprice() {
        return currentprice;
    }

    public String getOriginalprice() {
        return originalprice;
    }
}
