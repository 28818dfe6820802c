/*
 * Request body for pushing labels: the account, its client source and the list of labels, set
 * before the object is turned into JSON.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The JSON body of a label push: an account's unsynced labels.
 */
public class PushLabelActionParm {

    private String account;
    private int clientSource;
    /**
     * Null until setLabels is called.
     */
    private List<ServerLabelData> labels;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerLabelData> getLabels() {
        return labels;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }
}
