package com.tt.love_agriculture.bean;

/**
 * 经验分享详情 bean: the apparticle/info/{id} reply as ExShareDetailsActivity requests it. The
 * screen ignores the reply, so only code and msg are read.
 */
public class JyfxBeans extends ResponseBean {
}
