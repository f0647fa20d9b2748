/*
 * Category response carrying a flat list of GoodsTypeEntity nodes in data.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//商品分类列表bean
public class GoodsTypeListEntity extends ResponseBean{
    public List<GoodsTypeEntity> data;
}
