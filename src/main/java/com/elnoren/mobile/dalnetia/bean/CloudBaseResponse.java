package com.elnoren.mobile.dalnetia.bean;

/**
 * What every storage reply carries: whether it was done, and a message when it was not.
 */
public class CloudBaseResponse {

    private boolean result;
    private String msg;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
