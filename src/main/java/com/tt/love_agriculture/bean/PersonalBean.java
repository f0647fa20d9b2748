/*
 * Response giving the shopping cart item count as an int.
 */
package com.tt.love_agriculture.bean;

//个人中心购物车数量返回的bean
public class PersonalBean extends ResponseBean {
    public int count;
}
