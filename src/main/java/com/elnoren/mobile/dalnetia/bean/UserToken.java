/*
 * A storage reply carrying a _token string beside the base result and message.
 */
package com.elnoren.mobile.dalnetia.bean;

public class UserToken extends CloudBaseResponse {

    private String _token;

    public String get_token() {
        return _token;
    }
}
