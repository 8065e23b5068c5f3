/*
 * Plain holder for one complaint or suggestion. It keeps the contact person, department and phone,
 * the text, an image address, the reason and type, when it was made, and who made it. Every field
 * is a String with a getter and setter, and nothing is checked or derived, so a field that is
 * never set stays null.
 */
package com.android.gfyl.gateway.entity;

/**
 * 投诉建议
 */
public class ComplaintInfo {
    private String contactDept;
    private String contactPhone;
    private String contactUser;
    private String content;
    private String imgUrl;
    private String reason;
    /**
     * Kept as free text; this class defines no allowed values for it.
     */
    private String type;
    /**
     * Kept as a String, so its format is whatever was stored; nothing here parses it.
     */
    private String createTime;
    private String userName;
    private String userPhone;

    public String getContactDept() {
        return contactDept;
    }

    public void setContactDept(String contactDept) {
        this.contactDept = contactDept;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
