/*
 * Formats times for display. getTimeInterval turns a "yyyy-MM-dd HH:mm:ss" timestamp into a
 * relative Chinese label such as minutes, hours, days, months or years ago, falling back to an
 * absolute date. getFormatHMS turns a millisecond duration into HH:mm:ss text, padding each part
 * through getTwoLength.
 */
package com.tt.love_agriculture.Util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转化
 */

public class TimeUtil {

    /**
     * Only 19-character strings are parsed, and anything else is returned unchanged; buckets are
     * chosen from the elapsed milliseconds by whole-unit integer division, testing the smallest
     * unit first.
     */
    public static String getTimeInterval(String time){
        if (time.length() == 19){
            try {
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                // parse with a ParsePosition returns null on text it cannot read instead of
                // throwing; the getTime call below then throws, and the catch returns the input.
                Date date = sd.parse(time, pos);
                long nowTime = new Date().getTime();
                // A timestamp in the future gives a negative diff, which passes the first test and
                // is labelled as just now.
                long diff = nowTime - date.getTime();
                String text = "";

                if (diff / 1000 < 60) {

                    text = "刚刚";
                } else if (diff / (60 * 1000) < 60) {

                    text = diff / (60 * 1000) + "分钟前";
                } else if (diff / (3600 * 1000) < 24) {

                    // Example: 90 minutes gives diff/60000 = 90, which fails the minutes test, and
                    // diff/3600000 = 1, which passes here, so the label is 1 hour ago.
                    text = diff / (3600 * 1000) + "小时前";
                } else if (diff / (24 * 3600 * 1000) < 2) {

                    // 24 to 47 elapsed hours count as yesterday, judged by elapsed time rather
                    // than calendar date, and the label shows the clock time of the original
                    // timestamp.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    text = sdf.format(date.getTime());
                    text = "昨天" + text;
                } else if (diff / (24 * 3600 * 1000) < 3) {

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    text = sdf.format(date.getTime());
                    text = "前天" + text;
                } else if (diff / (24 * 3600 * 1000) < 30) {

                    // From 3 to 29 days the day count is shown.
                    text = diff / (24 * 3600 * 1000) + "天前";
                } else if (diff / (24 * 3600 * 1000) < 60) {

                    // Months are fixed 30-day blocks, so 45 days reads as 1 month ago and 95 days
                    // as 3 months ago.
                    text = "1个月前";
                } else if (diff / (24 * 3600 * 1000) < 90) {

                    text = "2个月前";
                } else if (diff / (24 * 3600 * 1000) < 120) {

                    text = "3个月前";
                } else if (diff / (24 * 3600 * 1000) < 150) {

                    text = "4个月前";
                } else if (diff / (24 * 3600 * 1000) < 180) {

                    text = "5个月前";
                } else if (diff / (24 * 3600 * 1000) < 210) {

                    text = "6个月前";
                } else if (diff / (24 * 3600 * 1000) < 240) {

                    text = "7个月前";
                } else if (diff / (24 * 3600 * 1000) < 270) {

                    text = "8个月前";
                } else if (diff / (24 * 3600 * 1000) < 300) {

                    text = "9个月前";
                } else if (diff / (24 * 3600 * 1000) < 330) {

                    text = "10个月前";
                } else if (diff / (24 * 3600 * 1000) < 360) {

                    text = "11个月前";
                } else if (diff / (24 * 3600 * 1000) < 720) {

                    // Years are 360-day blocks: 360..719 days is 1 year and 720..1079 is 2 years;
                    // from 1080 days on, the absolute date is printed instead.
                    text = "1年前";
                } else if (diff / (24 * 3600 * 1000) < 1080) {

                    text = "2年前";
                } else {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    text = sdf.format(date.getTime());
                }

                return text;
            } catch (Exception e) {
                // unparsable input: fall back to the original text
            }

        }

        return time;
    }

    /**
     * 根据时间，小于10的补0
     */
    public static String getFormatHMS(Long time) {
        // A null time throws NullPointerException, and intValue keeps only the low 32 bits, so
        // durations past Integer.MAX_VALUE ms (about 24.8 days) wrap. Example: 3,725,000 ms is
        // 3725 s, then 62 min 5 s, then 1 h 2 min, printed "01:02:05".
        int second = time.intValue() / 1000;  //总秒数
        int hour = 0;
        int minute = 0;

        //转换小时
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        //转换分钟
        if (minute >= 60) {
            // Hours are not capped at 24, so 100 hours prints as "100".
            hour = minute / 60;
            minute = minute % 60;
        }
        return (getTwoLength(hour) + ":" + getTwoLength(minute) + ":" + getTwoLength(second));
    }

    /**
     * 不够两位数，前面补0
     * @param data
     * @return
     */
    public static String getTwoLength(int data) {
        // Pads only single digits: 7 gives "07", while 10 and 123 are returned as they are.
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }
}
