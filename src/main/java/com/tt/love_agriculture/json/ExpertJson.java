/*
 * Plain data holder for an expert's profile parsed from JSON; every field is a public String,
 * including sex and work time, so callers convert any numeric or date values themselves.
 */
package com.tt.love_agriculture.json;

/**
 * 注释： 专家返回的json对象
 */
public class ExpertJson {
        public String phonenumber;
        public String realname;
        public String detaillocation;
        public String idnumber;
        public String headpic;
        public String sex;
        public String  worktime;
        public String  workunit;
        public String  technicaltitle;
        public String  professionalfield;
        public String  idcard;
        public String  certificate;
        public String  individualresume;
        public String  location;
        public String  goodat;
}
