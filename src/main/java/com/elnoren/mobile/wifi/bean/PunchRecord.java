/*
 * Carries one punch, either a planned slot or a punch made, as plain fields with getters and
 * setters. Nothing marks which kind an instance is, so a slot simply leaves the fields of a made
 * punch at their defaults of 0 or null. No field is checked or converted here, and every setter
 * accepts any value.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * One punch: a day's slot built from the rules, or a record of a punch made (clock-in date in epoch ms,
 * seq 1 to 4 for its slot or 0, duty 1 on and 2 off).
 */
public class PunchRecord {

    private int status;
    /**
     * The slot's set time is kept as text and not parsed here, so its format is whatever the code
     * that fills it uses.
     */
    private String settingTime;
    private int duty;
    /**
     * The id is a long, so ids beyond the int range survive. It is 0 until set, which this class
     * alone cannot tell apart from a real id of 0.
     */
    private long id;
    private int automatic;
    private String clockinLngLat;
    private String clockinAddress;
    private String wifiMac;
    /**
     * Both times are longs kept exactly as set, with no unit conversion or ordering check between
     * them here.
     */
    private long updatetime;
    private long inserttime;
    private String device;
    private String wifiName;
    private String picture;
    private String objectId;
    private String msign;
    private int deptId;
    private String remark;
    /**
     * This is a primitive long, so a punch not yet made reads 0 here rather than null.
     */
    private long clockinDate;
    /**
     * Nothing here keeps the value within 0 to 4, so a caller matching records to slots must check
     * it.
     */
    private int seq;
    /**
     * The int flags default to 0 until set, so an unset flag reads the same as an explicit 0.
     */
    private int valid;
    private String code;
    /**
     * uid and deptId are ints, unlike id, which is a long.
     */
    private int uid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(String settingTime) {
        this.settingTime = settingTime;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAutomatic() {
        return automatic;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public String getClockinLngLat() {
        return clockinLngLat;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getMsign() {
        return msign;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
