/*
 * Serializable SMS record whose public fields start as empty strings, false flags and a count of
 * 1, so a record built without arguments never holds null text.
 */
package md.sms.domain;

import java.io.Serializable;

/**
 *         短信模型类
 */

public class Sms implements Serializable {

    private static final long serialVersionUID = 6977685446133091342L;
    public String name = "";
    public String phoneNum = "";
    public String time = "";
    public String content = "";
    public boolean isMySelf = false;
    public boolean isNew = false;
    public int smsNum = 1; //同一联系人的短信总数

    public Sms() {

    }
    
    /**
     * Leaves name at its empty default and smsNum at 1; only the five given fields are set.
     */
    public Sms(String phoneNum, String time, String content, boolean isMySelf, boolean isNew) {
        this.phoneNum = phoneNum;
        this.time = time;
        this.content = content;
        this.isMySelf = isMySelf;
        this.isNew = isNew;
    }
}
