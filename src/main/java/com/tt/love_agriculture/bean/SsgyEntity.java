package com.tt.love_agriculture.bean;

import com.tt.love_agriculture.Model.SsgyModel;

import java.util.List;

/**
 * The data object of the bast/list reply (see SsgyDataEntity): the listings of one page.
 */
public class SsgyEntity {

    private List<SsgyModel> list;

    public List<SsgyModel> getList() {
        return list;
    }
}
