/*
 * Serializable contact record with public, mutable fields for name, number and selection state.
 * The two shorter constructors delegate to the four-argument one, filling in empty strings and
 * false flags.
 */
package md.sms.domain;

import java.io.Serializable;

/**
 *         联系人模型类
 */
public class ContactsInfo implements Serializable {
    private static final long serialVersionUID = 6717274557703466647L;
    
    public String contactsName;
    public String phoneNum;
    public char initial;
    public boolean isChecked;
    public boolean isSim;
    
    public ContactsInfo() {
        this("", "", false, false);
    }

    public ContactsInfo(String contactsName, String phoneNum) {
        this(contactsName, phoneNum, false, false);
    }
    
    public ContactsInfo(String contactsName, String phoneNum, boolean isChecked, boolean isSim) {
        this.contactsName = contactsName;
        this.phoneNum = phoneNum;
        this.isChecked = isChecked;
        this.isSim = isSim;
    }
}
