package com.zenvolio.core.bean;

/** The role that the signed-in user acts as for one identity. */
public class UserRole {
    private final int id;

    public UserRole(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
