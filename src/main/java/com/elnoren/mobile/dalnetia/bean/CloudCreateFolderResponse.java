package com.elnoren.mobile.dalnetia.bean;

/**
 * The folder or file that was made or renamed.
 */
public class CloudCreateFolderResponse extends CloudBaseResponse {

    private CloudListResponse.Item data;

    public CloudListResponse.Item getData() {
        return data;
    }
}
