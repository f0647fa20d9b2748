package com.tt.love_agriculture.bean;

/**
 * 问题分类 bean: the category/17 reply (question types), the same JSON as any category/{id}
 * reply, so it reuses BzssBean's data and entry bean.
 */
public class ZxzxItem extends BzssBean {
}
