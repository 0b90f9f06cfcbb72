/*
 * Subscribes to the source Flowable as soon as it is built and buffers every result, error or
 * completion in a replay processor. Each signal is then paired with the latest view and passed to
 * whichever consumer is currently attached. A call to subscribe first removes the earlier
 * consumer's subscription, so results survive a view being detached and reattached.
 */
package com.obleren.android.mvp.rx.proxies;

import com.obleren.android.mvp.rx.BoundData;
import com.obleren.android.mvp.rx.RxView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.ReplayProcessor;
import io.reactivex.subscribers.DisposableSubscriber;

public class FlowableSubscriptionProxy<View, Result> extends AbstractSubscriptionProxy<View, Result> {

    private Flowable<BoundData<View, Result>> boundFlowable;
    private final DisposableSubscriber<Result> subscriber;

    public FlowableSubscriptionProxy(Flowable<Result> flowable, Observable<RxView<View>> view, Action onTerminate) {
        super(onTerminate);

        // Replays every result so that a consumer subscribing later still receives them
        final ReplayProcessor<Result> processor = ReplayProcessor.create();
        // The subscriber only forwards each signal into the processor. It is kept in a field and
        // added to disposables so the upstream subscription can be cut off.
        subscriber = new DisposableSubscriber<Result>() {
            @Override
            public final void onNext(@NonNull Result result) {
                processor.onNext(result);
            }

            @Override
            public final void onError(@NonNull Throwable e) {
                processor.onError(e);
            }

            @Override
            public final void onComplete() {
                processor.onComplete();
            }
        };
        // Subscribing here, rather than in subscribe, starts the source work at once, even before
        // any consumer exists.
        flowable.subscribe(subscriber);

        // materialize turns results, the error and completion into items, so a terminal signal
        // reaches the combiner paired with a view. Nothing is emitted until both the view and the
        // processor have emitted once. LATEST keeps only the newest view if the consumer lags.
        boundFlowable = Flowable.combineLatest(view.toFlowable(BackpressureStrategy.LATEST),
                processor.materialize(),
                combiner)
                .filter(predicate)
                .doAfterTerminate(this.onTerminate);

        disposables.add(subscriber);
    }

    @Override
    public Disposable subscribe(Consumer<BoundData<View, Result>> consumer) {
        // Removes the previous consumer's subscription, so at most one consumer subscription is
        // added to disposables by this class at a time.
        dispose();
        subscription =  boundFlowable.subscribe(consumer);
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
