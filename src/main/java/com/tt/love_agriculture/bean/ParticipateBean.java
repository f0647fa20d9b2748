package com.tt.love_agriculture.bean;

/**
 * 我参与的 bean: the apparticle/listmejoin reply (articles the user commented on or liked). Its
 * JSON is the same as the apparticle/list reply, so it reuses ZxzxBean's page, list and user beans.
 */
public class ParticipateBean extends ZxzxBean {
}
