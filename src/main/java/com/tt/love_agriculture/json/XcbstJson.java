/*
 * Holds an id and a status, both as Strings, parsed from JSON.
 */
package com.tt.love_agriculture.json;

/**
 * 注释： 限材必售的json对象
 */
public class XcbstJson {
        public String id;
        public String status;
}
