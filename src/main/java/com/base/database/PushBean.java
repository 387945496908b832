package com.base.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One device's push settings as the cloud reports them: the tone, the e-mail, wx and notification
 * switches ("1"/"0"), the alarm e-mail addresses and the wx bindings. A key the reply lacks reads
 * as "" or an empty list.
 */
public class PushBean {
    private String gid = "";
    private String pushEmail = "";
    private String emailEn = "";
    // The reply's "pushEn": set through setPushEM, read through getPushEn.
    private String pushEn = "";
    private String wxEn = "";
    private String notifyEn = "";
    private String tone = "";
    private List<PushEmail> list = new ArrayList<PushEmail>();
    private List<PushWX> wxList = new ArrayList<PushWX>();

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setPushEmail(String pushEmail) {
        this.pushEmail = pushEmail;
    }

    public String getEmailEn() {
        return emailEn;
    }

    public void setEmailEn(String emailEn) {
        this.emailEn = emailEn;
    }

    public String getPushEn() {
        return pushEn;
    }

    public void setPushEM(String pushEn) {
        this.pushEn = pushEn;
    }

    public String getWxEn() {
        return wxEn;
    }

    public void setWxEn(String wxEn) {
        this.wxEn = wxEn;
    }

    public String getNotifyEn() {
        return notifyEn;
    }

    public void setNotifyEn(String notifyEn) {
        this.notifyEn = notifyEn;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public List<PushEmail> getList() {
        return list;
    }

    public void setList(List<PushEmail> list) {
        this.list = list;
    }

    public List<PushWX> getWxList() {
        return wxList;
    }

    public void setWxList(List<PushWX> wxList) {
        this.wxList = wxList;
    }

    /**
     * An alarm e-mail address and whether alarms go to it ("1"/"0").
     */
    public static class PushEmail {
        private String email = "";
        private String enable = "";

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }

    /**
     * A wx account bound to the device: its id, name, picture and whether alarms go to it.
     */
    public static class PushWX {
        private String openid = "";
        private String nickname = "";
        private String headimgurl = "";
        private String enable = "";

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }
}
