package com.draralio.sdk.entity.user;

public class UserEntity {

    private String userId;
    private String phone;
    private String yltoken;
    private String user_hash;
    private boolean valid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getYltoken() {
        return yltoken;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "UserEntity{userId=" + userId + ", phone=" + phone + ", user_hash=" + user_hash + ", valid=" + valid + "}";
    }
}
