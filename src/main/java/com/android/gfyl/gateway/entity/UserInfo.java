/*
 * User detail holder. The id and name are read-only, while the phone and address can also be
 * changed through setters.
 */
package com.android.gfyl.gateway.entity;

/**
 * 用户详细信息
 */
public class UserInfo {
    private String id;
    private String name;
    private String phone;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
