package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The JSON body of a todo batch request (update, delete, push) of an account.
 */
public class ScheduleActionParm {

    private String account;
    private int clientSource;
    private List<ServerScheduleData> todos;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerScheduleData> getTodos() {
        return todos;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}
