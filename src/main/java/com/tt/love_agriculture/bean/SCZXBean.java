package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 收藏咨询 bean: the apparticle/info/{id} reply, data holds the one article. The counts are
 * Strings; likeflag and favflag are 0 (not set) or 1 (set).
 */
public class SCZXBean extends ResponseBean {

    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** The same article fields as a Q&A list row. */
    public static class DataBean extends ZxzxBean.PageBean.ListBean {
    }
}
