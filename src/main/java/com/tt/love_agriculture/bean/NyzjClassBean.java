/*
 * Agricultural expert profile, nested as the expert of each NyjtItemBean; every field, including
 * audit state, work time and ids, is a plain string.
 */
package com.tt.love_agriculture.bean;

public class NyzjClassBean extends ResponseBean {

    public String audit;
    public String audittime;
    public String certificate;
    public String createtime;
    public String createuser;
    public String detaillocation;
    public String goodat;
    public String headpic;
    public String id;
    public String idcard;
    public String idnumber;
    public String individualresume;
    public String location;
    public String phonenumber;
    public String professionalfield;
    public String realname;
    public String sex;
    public String status;
    public String technicaltitle;
    public String worktime;
    public String workunit;

    /**
     * Builds a one-line dump of all twenty-one fields in declaration order, each value in single
     * quotes; an unset field still prints, so an audit of 1 with no audittime gives audit='1',
     * audittime='null'; NyjtItemBean.toString embeds this text for its expert.
     */
    @Override
    public String toString() {
        return "NyzjClassBean{" +
                "audit='" + audit + '\'' +
                ", audittime='" + audittime + '\'' +
                ", certificate='" + certificate + '\'' +
                ", createtime='" + createtime + '\'' +
                ", createuser='" + createuser + '\'' +
                ", detaillocation='" + detaillocation + '\'' +
                ", goodat='" + goodat + '\'' +
                ", headpic='" + headpic + '\'' +
                ", id='" + id + '\'' +
                ", idcard='" + idcard + '\'' +
                ", idnumber='" + idnumber + '\'' +
                ", individualresume='" + individualresume + '\'' +
                ", location='" + location + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", professionalfield='" + professionalfield + '\'' +
                ", realname='" + realname + '\'' +
                ", sex='" + sex + '\'' +
                ", status='" + status + '\'' +
                ", technicaltitle='" + technicaltitle + '\'' +
                ", worktime='" + worktime + '\'' +
                ", workunit='" + workunit + '\'' +
                '}';
    }
}
