package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏列表 bean: the fav/list reply. host is the id of the collected record; hostDetail is sent
 * only for mall goods (favtype 0).
 */
public class CollectionShopBean extends ResponseBean {

    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Passed to YzscGoodsDetailActivity as the "GoodsDetail" extra, with goodsDetailUrl set
         * by the caller.
         */
        public static class ListBean implements Serializable {

            public String goodsDetailUrl;
            private String id;
            private String host;
            private HostDetailBean hostDetail;

            public String getId() {
                return id;
            }

            public String getHost() {
                return host;
            }

            public HostDetailBean getHostDetail() {
                return hostDetail;
            }

            public static class HostDetailBean implements Serializable {

                private String id;
                private String name;
                private String headpic;
                private String currentprice;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getHeadpic() {
                    return headpic;
                }

                public String getCurrentprice() {
                    return currentprice;
                }
            }
        }
    }
}
