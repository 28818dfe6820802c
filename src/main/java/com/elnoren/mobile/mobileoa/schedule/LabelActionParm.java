package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The JSON body of a label deletion: the label's server id and the todos unbound from it.
 */
public class LabelActionParm {

    private int id;
    private String account;
    private int clientSource;
    private List<ServerScheduleData> todos;

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}
