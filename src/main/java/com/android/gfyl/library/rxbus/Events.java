/*
 * RxBus event wrapper with integer codes LOGIN and NOTICE and an untyped payload.
 */
package com.android.gfyl.library.rxbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Events<T> {
    //退出登录功能
    public static final int LOGIN = 1;
    //公告改变功能
    public static final int NOTICE = 2;




    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode{};

    public T content;
    public int code;

    public static <O> Events<O> setContent(O o) {
        Events events = new Events();
        events.content = o;
        return events;
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch fails only where the value is
     * used.
     */
    public <T> T getContent() {
        return (T) content;
    }
}
