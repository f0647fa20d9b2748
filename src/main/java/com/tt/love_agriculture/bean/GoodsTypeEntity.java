/*
 * One goods category node; pid points to the parent node, so a flat list of nodes forms a tree.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//商品分类bean
public class GoodsTypeEntity implements Serializable {
    public String id;//商品分类id
    public String pid;//父节点
    public String name;//分类名称
    public String ico;//图标
    public String status;

}
