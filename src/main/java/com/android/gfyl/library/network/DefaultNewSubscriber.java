/*
 * Base RxJava subscriber that hands values to _onNext and turns errors into user-facing messages.
 * onError maps the exception type to a message, shows it as a toast, then calls the optional
 * _onError hook; an expired-login exception instead goes onto the RxBus as a LOGIN event and stops
 * there.
 */
package com.android.gfyl.library.network;

import android.accounts.AccountsException;
import android.accounts.NetworkErrorException;
import android.util.Log;

import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
import com.google.gson.JsonSyntaxException;
import com.marno.easyutilcode.ToastUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * @desc 适配异常处理 将异常打印出来
 */
public abstract class DefaultNewSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Anything thrown while handling the error is caught and printed, so onError itself does
        // not throw.
        try {

            String errorInfo = "";
            // This branch returns early, so neither the toast nor _onError runs for it.
            if (e instanceof DefaultNewErrorException) {
                errorInfo=e.getMessage();
                RxBus.getInstance().send(Events.LOGIN,errorInfo);
                return;
            } else if (e instanceof AccountsException) {
                errorInfo = "账户异常,请注销并重新登录!";
            } else if (e instanceof JsonSyntaxException) {
                errorInfo = "数据错误,请稍后重试!";
            } else if (e instanceof NetworkErrorException) {
                errorInfo = "网络错误,请检查你的网络!";
            } else if (e instanceof UnknownHostException ||
                    e instanceof ConnectException) {
                errorInfo = "未连接网络或DNS错误,请检查你的网络稍后重试!";
            } else if (e instanceof SocketException) {
                errorInfo = "连接超时,请检查你的网络稍后重试!";
            } else if (e instanceof SystemNewException) {
                errorInfo = e.getMessage();
                // Keeps only the text after the first colon, e.g. "ERR-01:Bad input" becomes "Bad
                // input"; with no colon indexOf gives -1, so the whole message is kept.
                errorInfo = errorInfo.substring(errorInfo.indexOf(":") + 1);
            } else if (e instanceof HttpException) {
                errorInfo = e.getMessage();
            }
            // Unmatched exception types leave errorInfo empty, so no toast appears, though
            // _onError still runs.
            Log.e("", errorInfo + ":" + e.toString());
            //默认提示错误信息
            if (errorInfo != null&&!errorInfo.isEmpty()){
                ToastUtil.show(errorInfo);
            }
            _onError(e);
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }


    public void _onError(Throwable e) {

    }

    public abstract void _onNext(T t);
}
