package com.draralio.sdk.entity;

public class PrePlayEntity {

    private PlayUrlList.Data data;

    public PlayUrlList.Data getData() {
        return data;
    }
}
