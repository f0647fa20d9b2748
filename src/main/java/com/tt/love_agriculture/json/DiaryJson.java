package com.tt.love_agriculture.json;

/**
 * Plain data holder whose public String fields mirror the keys of a diary record.
 */
public class DiaryJson {
        public String id;
        public String userid;
        public String recoredtime;
        public String typeid;
        public String title;
        public String content;
        public String attachment;
        public String ids;
}
