package com.obleren.android.mvp.rx.proxies;

import com.obleren.android.mvp.rx.BoundData;
import com.obleren.android.mvp.rx.RxView;

import io.reactivex.Notification;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Binds the results of a source to a view that comes and goes, handing them to one consumer.
 */
public abstract class AbstractSubscriptionProxy<View, Result> {

    /**
     * Runs once both the source and the view stream have ended, as the tests expect.
     */
    protected final Action onTerminate;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected Disposable subscription;

    // Pairs the current view with the latest notification of the source.
    protected final BiFunction<RxView<View>, Notification<Result>, BoundData<View, Result>> combiner =
            (view, notification) -> new BoundData<>(view.getView(), notification);

    // Lets nothing through while the view is detached.
    protected final Predicate<BoundData<View, Result>> predicate = data -> data.getView() != null;

    protected AbstractSubscriptionProxy(Action onTerminate) {
        this.onTerminate = onTerminate;
    }

    /**
     * A new call replaces the previous consumer, which then receives nothing further.
     */
    public abstract Disposable subscribe(Consumer<BoundData<View, Result>> consumer);

    /**
     * Detaches only the consumer; results that arrive afterwards still reach the next consumer.
     */
    public abstract void dispose();
}
