package com.draralio.sdk.entity.user;

public class UserWrapper {

    private UserEntity data;

    public UserEntity getData() {
        return data;
    }
}
