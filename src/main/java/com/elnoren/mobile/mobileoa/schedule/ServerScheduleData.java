package com.elnoren.mobile.mobileoa.schedule;

/**
 * A todo as the server sends and takes it: id is the server id, cId the local one, content the
 * {@link ScheduleInfo} as JSON.
 */
public class ServerScheduleData {

    private int id;
    private int cId;
    private String content;
    private int isFinished;
    private int doType;
    private int isDeleted;
    private int clientSource;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getcId() {
        return cId;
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

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }
}
