/*
 * Common base of the response beans, holding the result code and the message that every subclass
 * inherits.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

public class ResponseBean implements Serializable {

    private static final long serialVersionUID = -2502103435613383372L;
    public int code;
    public String msg;

}
