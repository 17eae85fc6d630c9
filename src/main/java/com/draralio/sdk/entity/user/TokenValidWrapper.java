package com.draralio.sdk.entity.user;

public class TokenValidWrapper {

    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
