/*
 * Generic server reply: payload in data or body, with status fields.
 */
package com.android.gfyl.library.entity;

/**
 * @desc 请求返回统一数据处理
 */
public class BaseNewEntity<T> {
    public T data;
    public String code;
    public String message;
    public boolean state;
    public T body;
    public boolean success;
}
