/*
 * Goods query response offering three places for goods: mallgoods and list behind accessors, and
 * data as a paging wrapper with its own list.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//商品查询 返回的数据bean
public class GoodsDataBean extends ResponseBean{

    private List<GoodsBean> mallgoods;
    private List<GoodsBean> list;
    public GoodsPageBean data;

    /**
     * The accessors are named MallGoods while the private field is mallgoods, and these two
     * methods are the only way to reach that field.
     */
    public void setMallGoods(List<GoodsBean> mallgoods) {
        this.mallgoods = mallgoods;
    }

    public List<GoodsBean> getMallGoods() {
        return mallgoods;
    }

    public void setList(List<GoodsBean> list) {
        this.list = list;
    }

    public List<GoodsBean> getList() {
        return list;
    }


    public static class GoodsPageBean {

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<GoodsBean> list;
    }
}
