package com.elnoren.mobile.mobileoa.schedule;

/**
 * A todo of the local store (its fields are the todo table's columns). cid is the local id, sid the server id
 * (0 until synced), doType the sync state: 0 synced, 1 added here, 2 changed here, 3 deleted here.
 */
public class ScheduleInfo {

    private int cid;
    private int sid;
    private String account;
    private String title;
    private int donestate;
    private String lable;
    private int lableId;
    private int orderposition;
    private int doType;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDonestate() {
        return donestate;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public int getDoType() {
        return doType;
    }
}
