/*
 * Paged circle response; page holds int paging counters and the QzEntity list.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

public class QzListEntity extends ResponseBean {

    public QzList page;


    public static class QzList {

        public int totalCount;
        public int totalPage;
        public int pageSize;
        public int currPage;
        public List<QzEntity> list;

    }
}
