/*
 * A process-wide event bus. send wraps any content in an Events carrying a numeric code and pushes
 * it into one shared subject. Each SubscriberBuilder filters that stream by code, delivers on the
 * main thread and unsubscribes when its LifecycleOwner is destroyed. A subscriber is built as
 * with(owner).setEvent(code).onNext(action).create(), and setEvent and onNext must be called
 * before create.
 */
package com.android.gfyl.library.rxbus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * @desc 事件总线：send 发出带 code 的事件，with(owner) 订阅某个 code 的事件，owner 销毁时自动取消
 */
public class RxBus {
    /**
     * SerializedSubject lets send be called from several threads. PublishSubject gives a
     * subscriber only the events sent after it subscribed, with no replay.
     */
    private final Subject<Events<?>, Events<?>> bus = new SerializedSubject<>(PublishSubject.<Events<?>>create());

    public static RxBus getInstance() {
        return RxBusHolder.rxBus;
    }

    public void send(@Events.EventCode int code, Object content) {
        Events<Object> event = Events.setContent(content);
        event.code = code;
        bus.onNext(event);
    }

    public SubscriberBuilder with(LifecycleOwner owner) {
        return new SubscriberBuilder(owner);
    }

    public class SubscriberBuilder {
        private final LifecycleOwner owner;
        /**
         * Stays 0 if setEvent is never called, so only events with code 0 would pass the filter.
         */
        private int event;
        private Action1<Events<?>> onNext;

        SubscriberBuilder(LifecycleOwner owner) {
            this.owner = owner;
        }

        public SubscriberBuilder setEvent(@Events.EventCode int event) {
            this.event = event;
            return this;
        }

        public SubscriberBuilder onNext(Action1<Events<?>> action) {
            this.onNext = action;
            return this;
        }

        public Subscription create() {
            final Subscription subscription = bus.filter(new Func1<Events<?>, Boolean>() {
                @Override
                public Boolean call(Events<?> events) {
                    return events.code == event;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            // Ties cleanup to the owner: on ON_DESTROY the subscription is cancelled and the
            // observer removes itself.
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event e) {
                    if (e == Lifecycle.Event.ON_DESTROY) {
                        subscription.unsubscribe();
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            return subscription;
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first uses RxBusHolder, and class
     * initialisation makes that thread-safe.
     */
    private static class RxBusHolder {
        private static final RxBus rxBus = new RxBus();
    }
}
