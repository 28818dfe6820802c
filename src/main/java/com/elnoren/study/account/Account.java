package com.elnoren.study.account;

/**
 * A logged-in account; settings and requests are kept apart by its puid.
 */
public class Account {

    private final String puid;

    public Account(String puid) {
        this.puid = puid;
    }

    public String getPuid() {
        return puid;
    }
}
