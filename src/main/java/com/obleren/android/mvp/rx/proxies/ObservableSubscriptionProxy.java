/*
 * Observable version of the Flowable proxy. It subscribes to the source immediately and records
 * every signal in a ReplaySubject. It then combines each recorded signal with the latest view for
 * one consumer at a time, and a new subscribe call replaces the consumer attached before it.
 */
package com.obleren.android.mvp.rx.proxies;

import com.obleren.android.mvp.rx.BoundData;
import com.obleren.android.mvp.rx.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.ReplaySubject;

public class ObservableSubscriptionProxy<View, Result> extends AbstractSubscriptionProxy<View, Result> {

    private final DisposableObserver<Result> observer;

    private Observable<BoundData<View, Result>> boundObservable;

    public ObservableSubscriptionProxy(Observable<Result> observable,
                                       Observable<RxView<View>> view,
                                       Action onTerminate) {
        super(onTerminate);

        // Replays every result so that a consumer subscribing later still receives them
        final ReplaySubject<Result> subject = ReplaySubject.create();
        // Forwards each signal into the subject. It is registered in disposables so the upstream
        // can be released along with the consumer subscription.
        observer = new DisposableObserver<Result>() {
            @Override
            public final void onNext(@NonNull Result result) {
                subject.onNext(result);
            }

            @Override
            public final void onError(@NonNull Throwable e) {
                subject.onError(e);
            }

            @Override
            public final void onComplete() {
                subject.onComplete();
            }
        };
        // The source runs from construction onward, and the subject holds its output until a
        // consumer arrives.
        observable.subscribe(observer);

        // Materialized notifications let an error or completion be combined with a view rather
        // than terminating combineLatest directly. A first pair appears only after both the view
        // and the subject have emitted.
        boundObservable = Observable.combineLatest(view,
                subject.materialize(),
                combiner)
                .filter(predicate)
                .doAfterTerminate(this.onTerminate);

        disposables.add(observer);
    }

    @Override
    public Disposable subscribe(Consumer<BoundData<View, Result>> consumer) {
        // Ensures a second call removes the earlier consumer's subscription before the new one is
        // stored.
        dispose();
        subscription = boundObservable.subscribe(consumer);
        disposables.add(subscription);
        return subscription;
    }

    @Override
    public void dispose() {
        // The subscription is null until the first subscribe call.
        if (subscription != null) {
            disposables.remove(subscription);
        }
    }
}
