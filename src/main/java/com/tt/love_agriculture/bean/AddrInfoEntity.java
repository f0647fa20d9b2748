/*
 * Response carrying a single address in useraddress, beside the inherited code and msg.
 */
package com.tt.love_agriculture.bean;

public class AddrInfoEntity extends ResponseBean {
    public AddrBean useraddress;

}
