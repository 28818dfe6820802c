package com.elnoren.mobile.mobileoa.schedule;

/**
 * A label as the server sends and takes it: id is the server id, cId the local one, content the
 * {@link ScheduleLabelInfo} as JSON.
 */
public class ServerLabelData {

    private int id;
    private int cId;
    private String content;
    private String labelName;
    private int doType;
    private int isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getIsDeleted() {
        return isDeleted;
    }
}
