/*
 * Binds a three-item source to a view stream that is driven by hand, and prints each delivered
 * notification with its view while view A is attached, removed and then replaced by B.
 */
package com.obleren.android.mvp.rx;

import com.obleren.android.mvp.rx.proxies.ObservableSubscriptionProxy;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Binds a source of three items to a view that is attached, detached and replaced.
 */
public class Example {

    public static void main(String[] args) {
        BehaviorSubject<RxView<String>> views = BehaviorSubject.create();
        ObservableSubscriptionProxy<String, Integer> proxy = new ObservableSubscriptionProxy<>(
                Observable.just(1, 2, 3), views, () -> System.out.println("terminated"));
        System.out.println("attach view A");
        views.onNext(new RxView<>("A"));
        proxy.subscribe(data -> System.out.println(data.getView() + " <- " + data.getNotification()));
        System.out.println("detach");
        // Detaching sends a wrapper that holds null, because a stream cannot carry null itself,
        // and the proxy's predicate then blocks delivery.
        views.onNext(new RxView<>(null));
        System.out.println("attach view B");
        views.onNext(new RxView<>("B"));
        views.onComplete();
    }
}
