package com.android.gfyl.library.network;

import android.util.Log;

import com.android.gfyl.library.entity.BaseNewEntity;
import com.android.gfyl.library.utils.CommonUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseNewRepository {

    /**
     * Runs the request on the io scheduler, delivers on the main thread, and unwraps the envelope
     * into its payload or an error.
     */
    protected <T> Observable<T> transform(Observable<BaseNewEntity<T>> observable) {
        return observable.subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<BaseNewEntity<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(BaseNewEntity<T> new_ll_order) {
                        Log.d("请求返回",new_ll_order.toString());
                        // Any non-empty code short-circuits to body, before state or success are
                        // checked.
                        if (!CommonUtils.isNull(new_ll_order.code)) {
                            return Observable.just(new_ll_order.body);
                        }
                        // When state is true body is used; data is used only when success alone is
                        // true.
                        if(new_ll_order.state||new_ll_order.success){
                            if(new_ll_order.state){
                                return Observable.just(new_ll_order.body);
                            }else{
                                return Observable.just(new_ll_order.data);
                            }

                        }else{
                            //登录失效单独处理，其余按系统异常处理
                            if(new_ll_order.message.equals("USER-INFO-ERROR-04:用户登陆信息已失效")){
                                // Code -2 marks login expiry, which the subscriber routes to the
                                // event bus instead of a toast.
                                return Observable.error(new DefaultNewErrorException(-2, new_ll_order.message));
                            }else{
                                return Observable.error(new SystemNewException(-1, new_ll_order.message));
                            }

                        }


                    }
                });


    }
}
