/*
 * One agri-tech article with its like, fav and share counts kept as strings and its authoring
 * expert nested as an NyzjClassBean.
 */
package com.tt.love_agriculture.bean;

//首页农业技术item数据bean
public class NyjtItemBean extends ResponseBean {

    public String urlStr;
    public String likecnt;
    public String userid;
    public String typeid;
    public String title;
    public String content;
    public String attachment;
    public String createtime;
    public String id;

    /**
     * Prints fields in a fixed order that mixes ones declared above and below this method and
     * leaves out urlStr; expert goes through NyzjClassBean's own toString, and a null expert
     * prints as expert=null.
     */
    @Override
    public String toString() {
        return "NyjtItemBean{" +
                "id='" + id + '\'' +
                ", userid='" + userid + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", attachment='" + attachment + '\'' +
                ", typeid='" + typeid + '\'' +
                ", pid='" + pid + '\'' +
                ", sort='" + sort + '\'' +
                ", createtime='" + createtime + '\'' +
                ", status='" + status + '\'' +
                ", favcnt='" + favcnt + '\'' +
                ", likecnt='" + likecnt + '\'' +
                ", sharecnt='" + sharecnt + '\'' +
                ", expert=" + expert +
                '}';
    }
    public String pid;
    public String sort;
    public String status;
    public String favcnt;
    public String sharecnt;
    public NyzjClassBean expert;
}
