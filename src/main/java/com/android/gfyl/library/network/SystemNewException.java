/*
 * General request failure; DefaultNewSubscriber toasts the part of its message after the first
 * colon.
 */
package com.android.gfyl.library.network;

/**
 * @desc 系统异常处理
 */
public class SystemNewException extends Exception {
    public final int code;

    public SystemNewException(String detailMessage) {
        this(0, detailMessage);
    }

    public SystemNewException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

}
