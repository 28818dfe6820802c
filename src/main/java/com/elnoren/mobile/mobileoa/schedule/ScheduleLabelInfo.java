package com.elnoren.mobile.mobileoa.schedule;

/**
 * A label of the local store (its fields are the label table's columns); cid, sid and doType as in
 * {@link ScheduleInfo}.
 */
public class ScheduleLabelInfo {

    private int cid;
    private int sid;
    private String account;
    private String labelname;
    private int doType;

    public int getCid() {
        return cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public int getDoType() {
        return doType;
    }
}
