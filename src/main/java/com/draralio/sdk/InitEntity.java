package com.draralio.sdk;

import com.draralio.sdk.entity.DomainEntity;

public class InitEntity {

    private DomainEntity data;

    public DomainEntity getData() {
        return data;
    }
}
