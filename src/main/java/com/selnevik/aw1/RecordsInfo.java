/*
 * Holds one history record and builds its display text from localized string resources. Type 10
 * records are named from the nickname and trigger type, and all other records are named from the
 * alarm type through Aw1AlarmType. getAlarmName rewrites the text and nickName fields in place,
 * replacing the keywords "arm", "disarm" and "home" and the English accessory prefixes. After the
 * first call those fields hold localized text, so later calls no longer match the original
 * keywords. getAlarmDstTimezone adds a DST suffix to the stored zone name.
 */
package com.selnevik.aw1;

import android.text.TextUtils;

import com.chuango.ox.R;
import com.selnevik.MainApplication;

public class RecordsInfo {
    private String timeZone;
    
    /**
     * Any value above 0 marks daylight saving time in getAlarmDstTimezone.
     */
    private int dst;

    /**
     * Boxed Long, so it is null until setTime is called.
     */
    private Long Time;

    private int trig_type;

    private int num;

    private String text;

    /**
     * Only 0 allows the English "Detector" and "Remote Control" prefixes to be replaced with
     * localized names.
     */
    private int text_change;

    private int pid;

    private int type;

    private int a_type;

    private String day; // 年月日时分秒 时间

    private String year;

    private String nickName; // 定时器 设备昵称赋值

    private String mAlarmTimeZone; //时区

    private Long mAlarmTime; //报警时间

    private String mAlarmTimeDay; //报警时间的天

    private String mAlarmTimeYear; //报警时间的年

    private String mAlarmName; //报警触发类型

    private String mAlarmType; //报警类型

    private Integer mType; //报警显示图标

    public void setTimeZone(String timezone) {
        this.timeZone = timezone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getDst() {
        return dst;
    }

    public void setTime(Long Time) {
        this.Time = Time;
    }

    public Long getTime() {
        return Time;
    }

    public void setTrigType(int trig_type) {
        this.trig_type = trig_type;
    }

    /**
     * The argument is ignored, and the stored trig_type is returned.
     */
    public int getTrigType(int trig_type) {
        return this.trig_type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTextChange(int text_change) {
        this.text_change = text_change;
    }

    /**
     * The argument is ignored, and the stored text_change is returned.
     */
    public int getTextChange(int text_change) {
        return this.text_change;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTyp(int type) {
        this.type = type;
    }

    public int getTyp() {
        return type;
    }

    public void setTimeDay(String time_day) {
        this.day = time_day;
    }

    public String getTimeDay() {
        return day;
    }

    public void setTimeYear(String timeyear) {
        this.year = timeyear;
    }

    public String getTimeYear() {
        return year;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String Nickname) {
        this.nickName = Nickname;
    }

    /**
     * TextUtils.equals accepts a null text, so these keyword checks do not throw when no text has
     * been set.
     */
    public String getAlarmName() {
        String alarm_name = null;
        if (TextUtils.equals("arm", text)) {
            text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_arm);
        }
        if (TextUtils.equals("disarm", text)) {
            text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_disarm);
        }
        if (TextUtils.equals("home", text)) {
            text = MainApplication.getInstance().getResources().getString(R.string.aw1_h_home);
        }
        // Type 10 records are named from the nickname, and every other type goes through the
        // alarm-type mapping.
        if (type == 10) {
            if (!(null == nickName || "".equals(nickName)) && text_change == 0) {
                // Only the leading word is swapped, so "Detector 3" becomes the localized detector
                // string followed by " 3".
                if (nickName.length() >= 8 && nickName.substring(0, 8).equals("Detector")) {
                    nickName = MainApplication.getInstance().getResources()
                            .getString(R.string.aw1_set_accessory_detector)
                            + nickName.substring(8);
                }
                if (nickName.length() >= 14 && nickName.substring(0, 14).equals("Remote Control")) {
                    nickName = MainApplication.getInstance().getResources()
                            .getString(R.string.aw1_set_accessory_control)
                            + nickName.substring(14);

                }
            }
            // Trigger types 0 and 1 give the same "nickname text" form, and type 2 gives the
            // schedule label plus num. Any other trigger type leaves alarm_name null.
            switch (trig_type) {
                case 0:
                    alarm_name = nickName + " " + text;
                    break;
                case 1:
                    alarm_name = nickName + " " + text;
                    break;
                case 2:
                    String name = MainApplication.getInstance().getResources().getString(R.string.k1_itemname_schedule);
                    alarm_name = name + " " + num + " " + text;
                    break;
                default:
                    break;
            }
        } else {
            alarm_name = Aw1AlarmType(pid, a_type, text);
        }

        return alarm_name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setAType(int a_type) {
        this.a_type = a_type;
    }

    public int getAType() {
        return a_type;
    }

    /**
     * The parameters shadow the fields, so the prefix rewrite here changes only the local text,
     * not the stored field. When text_change is 0 the text must be non-null, because length() is
     * called on it.
     */
    public String Aw1AlarmType(int pid, int a_type, String text) {
        String alarm_name = "";
        if (text_change == 0) {
            if (text.length() >= 8 && text.substring(0, 8).equals("Detector")) {
                text = MainApplication.getInstance().getResources().getString(R.string.aw1_set_accessory_detector)
                        + text.substring(8);
            }
            if (text.length() >= 14 && text.substring(0, 14).equals("Remote Control")) {
                text = MainApplication.getInstance().getResources().getString(R.string.aw1_set_accessory_control)
                        + text.substring(14);
            }
        }

        // Types 1, 2, 3, 4 and 8 and the fallback append an event word to the name, with 4 and 8
        // both using the low-voltage string. Types 9, 16 and 83 return the event string alone,
        // without the name.
        if (a_type == 1) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_abnormal);
            alarm_name = text + " " + normal;
        } else if (a_type == 2) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_tamper);
            alarm_name = text + " " + normal;
        } else if (a_type == 3) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_sos_alarm);
            alarm_name = text + " " + normal;
        } else if (a_type == 4) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_lowvoltage);
            alarm_name = text + " " + normal;
        } else if (a_type == 8) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_lowvoltage);
            alarm_name = text + " " + normal;
        } else if (a_type == 9) {
            String normal = MainApplication.getInstance().getResources()
                    .getString(R.string.k1_itemevent_powerdisconnected);
            alarm_name = normal;
        } else if (a_type == 16) {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_itemevent_connected);
            alarm_name = normal;
        } else if (a_type == 83) {
            String normal = MainApplication.getInstance().getResources()
                    .getString(R.string.itemevent_inter_sig_dete);

            alarm_name = normal;
        } else {
            String normal = MainApplication.getInstance().getResources().getString(R.string.k1_alarm);
            alarm_name = text + " " + normal;
        }
        return alarm_name;
    }

    /**
     * A null timeZone yields "null DST" when dst is positive, because of string concatenation.
     */
    public String getAlarmDstTimezone() {
        if (dst > 0) {
            return timeZone + " DST";
        } else {
            return timeZone;
        }
    }

}
