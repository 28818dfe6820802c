/*
 * Holds one punch rule set as plain fields with getters and setters. Nothing here parses the time
 * strings, checks them against each other, or ties the second schedule's times to scheduleNum.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * A Wi-Fi punch rule set: one or two schedules with their on/off duty times ("HH:mm"), and how many
 * minutes before the on-duty time a punch is allowed.
 */
public class AttendanceRules {

    private int scheduleNum;
    private int punchBeforeTime;
    /**
     * The value is stored and returned as given, and no code here gives its values a meaning.
     */
    private int punchShowStatus;
    /**
     * The times are kept as text, so a caller must parse them before comparing. They stay null
     * until set.
     */
    private String startTime;
    private String endTime;
    /**
     * These are set apart from scheduleNum, so a caller that reads them for a one-schedule rule
     * may get null.
     */
    private String secondStartTime;
    private String secondEndTime;

    public int getScheduleNum() {
        return scheduleNum;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public void setPunchBeforeTime(int punchBeforeTime) {
        this.punchBeforeTime = punchBeforeTime;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    public void setPunchShowStatus(int punchShowStatus) {
        this.punchShowStatus = punchShowStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }
}
