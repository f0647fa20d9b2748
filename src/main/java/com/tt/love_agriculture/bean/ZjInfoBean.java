package com.tt.love_agriculture.bean;

import com.tt.love_agriculture.Model.ZJModel;

import java.util.List;

/**
 * 专家信息 bean: the expert/aboutme/{id} reply, read for its experts array.
 */
public class ZjInfoBean extends ResponseBean {

    private List<ZJModel> experts;

    public int getCode() {
        return code;
    }

    public List<ZJModel> getExperts() {
        return experts;
    }
}
