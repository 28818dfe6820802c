package com.elnoren.mobile.mobileoa.schedule;

/**
 * The todo server's answer: result 1 with data (a JSON text), or result 0 with errorMsg.
 */
public class ScheduleServerResult {

    public int result;
    public String errorMsg;
    public String data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getData() {
        return data;
    }
}
