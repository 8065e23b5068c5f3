/*
 * Turns a stream of wrapped server replies into a stream of just the payload, subscribing on an IO
 * thread and delivering on the Android main thread. Subclasses pass Retrofit observables through
 * transform, and each failed reply becomes an exception that DefaultNewSubscriber later sorts into
 * a login event or a toast.
 */
package com.android.gfyl.library.network;

import android.util.Log;

import com.android.gfyl.library.entity.BaseNewEntity;
import com.android.gfyl.library.utils.CommonUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseNewRepository {

    protected <T> Observable<T> transform(Observable<BaseNewEntity<T>> observable) {
        return observable.subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<BaseNewEntity<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(BaseNewEntity<T> entity) {
                        Log.d("请求返回",entity.toString());
                        // When CommonUtils.isNull reports the code as not null, body is emitted at
                        // once and neither state nor success is checked.
                        if (!CommonUtils.isNull(entity.code)) {
                            return Observable.just(entity.body);
                        }
                        if(entity.state||entity.success){
                            // state wins: if both flags are true, body is emitted, and data is
                            // used only when success alone is true.
                            if(entity.state){
                                return Observable.just(entity.body);
                            }else{
                                return Observable.just(entity.data);
                            }

                        }else{
                            //登录失效单独处理，其余按系统异常处理
                            if(entity.message.equals("USER-INFO-ERROR-04:用户登陆信息已失效")){
                                // Only this exact login-expired message maps to code -2 for the
                                // login event; any other failure becomes a SystemNewException with
                                // -1.
                                return Observable.error(new DefaultNewErrorException(-2, entity.message));
                            }else{
                                return Observable.error(new SystemNewException(-1, entity.message));
                            }

                        }


                    }
                });


    }
}
