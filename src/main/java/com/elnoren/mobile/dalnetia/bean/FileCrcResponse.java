package com.elnoren.mobile.dalnetia.bean;

/**
 * Whether the user's disk already holds a file with the asked CRC.
 */
public class FileCrcResponse extends CloudBaseResponse {

    private boolean exist;

    public boolean isExist() {
        return exist;
    }
}
