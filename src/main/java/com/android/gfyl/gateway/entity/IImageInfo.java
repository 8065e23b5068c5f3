/*
 * Read-only holder of a document image's group and path, with getters only.
 */
package com.android.gfyl.gateway.entity;

/**
 * 证件图：所在目录及文件路径
 */
public class IImageInfo {
    private String docGroup;
    private String docPath;

    public String getDocGroup() {
        return docGroup;
    }

    public String getDocPath() {
        return docPath;
    }
}
