package com.tt.love_agriculture.Model;

import java.io.Serializable;

/**
 * 专家 model: one expert record from expert/listtop, expert/list and expert/aboutme. Filled by Gson,
 * so the field names are the JSON keys. Passed between screens as the "zjModel" Intent extra.
 */
public class ZJModel implements Serializable {

    /**
     * createuser is the expert's user id, which is also the Tencent IM id used to start a chat.
     * status is set locally by the choose-expert list ("1" = chosen, "0" = not).
     */
    public String id;
    public String createuser;
    public String headpic;
    public String realname;
    public String technicaltitle;
    public String goodat;
    public String location;
    public String professionalfield;
    public String worktime;
    public String individualresume;
    public String status;

    public String getId() {
        return id;
    }

    public String getCreateuser() {
        return createuser;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getRealname() {
        return realname;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getLocation() {
        return location;
    }

    public String getProfessionalfield() {
        return professionalfield;
    }

    public String getWorktime() {
        return worktime;
    }

    public String getIndividualresume() {
        return individualresume;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
