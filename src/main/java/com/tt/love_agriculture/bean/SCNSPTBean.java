package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏农商平台商品 bean: the goods/info/{id} reply, goods holds the one store goods item.
 */
public class SCNSPTBean extends ResponseBean {

    private List<GoodsBean> goods;

    public int getCode() {
        return code;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    /**
     * Passed to NsptGoodsDetailActivity as the "NsptGoodsDetail" extra; goodsDetailUrl is set by
     * the caller, not sent by the server.
     */
    public static class GoodsBean implements Serializable {

        public String goodsDetailUrl;
        private String id;
        private String goodsname;
        private String details;
        private String detailspic;

        public String getId() {
            return id;
        }

        public String getGoodsname() {
            return goodsname;
        }

        public String getDetails() {
            return details;
        }

        public String getDetailspic() {
            return detailspic;
        }
    }
}
