/*
 * Splits a comma-separated id list, drops every entry equal to id and every empty entry, then
 * joins the rest with commas. For example, delStr("7,,9,7", "7") gives "9".
 */
package com.tt.love_agriculture.Util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 从逗号分隔的 id 列表中删除 id，例如 delStr("7,9", "7") 得到 "9"
     */
    public static String delStr(String list, String id) {
        StringBuilder sb = new StringBuilder();
        for (String item : list.split(",")) {
            if (item.length() == 0 || item.equals(id)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
