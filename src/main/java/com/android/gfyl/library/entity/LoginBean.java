/*
 * Plain data holder for the user returned at login, with one getter and setter per field and no
 * checks, so any field may be null.
 */
package com.android.gfyl.library.entity;

import java.util.List;
import java.util.Map;

/**
 * @desc 登录返回的用户信息
 */
public class LoginBean {
    private String userId;
    private String name;
    private String phone;
    private String token;
    /** 部门列表，每项为 {部门id: 部门名称} */
    private List<Map<String, String>> deptList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Map<String, String>> getDeptList() {
        return deptList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getDeptList.
     */
    public void setDeptList(List<Map<String, String>> deptList) {
        this.deptList = deptList;
    }
}
