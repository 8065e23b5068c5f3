/*
 * Read-only profile holder with the avatar, name, title, position, sex code and account. It also
 * keeps the lists of departments and organisations the user belongs to, each item mapping an id to
 * a name.
 */
package com.android.gfyl.gateway.entity;

import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalInfo {
    /** 头像，base64 */
    private String avatar;
    private String name;
    /** 部门列表，每项为 {部门id: 部门名称} */
    private List<Map<String, String>> deptList;
    private String title;
    private String position;
    /** 1 女，其余为男 */
    private int sex;
    private String account;
    /** 机构列表，每项为 {机构id: 机构名称} */
    private List<Map<String, String>> orgList;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public List<Map<String, String>> getDeptList() {
        return deptList;
    }

    public String getTitle() {
        return title;
    }

    public String getPosition() {
        return position;
    }

    public int getSex() {
        return sex;
    }

    public String getAccount() {
        return account;
    }

    public List<Map<String, String>> getOrgList() {
        return orgList;
    }
}
