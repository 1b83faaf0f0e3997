package com.zenvolio.core.bean;

/** What a card does when clicked: action id aid with its parameters p, a JSON string. */
public class OperateAction {
    private int aid;
    private String p;

    public int getAid() {
        return aid;
    }

    public String getP() {
        return p;
    }
}
