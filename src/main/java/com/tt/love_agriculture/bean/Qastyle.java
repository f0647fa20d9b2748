/*
 * Declares no fields or methods and extends only Object.
 */
package com.tt.love_agriculture.bean;

public class Qastyle {

}
