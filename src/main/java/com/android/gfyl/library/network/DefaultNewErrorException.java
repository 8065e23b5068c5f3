/*
 * Signals an expired login; DefaultNewSubscriber answers it with a RxBus login event instead of a
 * toast.
 */
package com.android.gfyl.library.network;

/**
 * @desc 网络错误异常处理
 */
public class DefaultNewErrorException extends Exception {
    public final int code;

    public DefaultNewErrorException(String detailMessage) {
        this(0, detailMessage);
    }

    public DefaultNewErrorException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

}
