/*
 * Response carrying an IM signature string in sig.
 */
package com.tt.love_agriculture.bean;

//im 签名数据bean
public class ImSignEntity extends ResponseBean{
    public String sig;
}
