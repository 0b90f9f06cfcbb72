package com.obleren.android.mvp.rx;

import io.reactivex.Notification;

/**
 * What a consumer receives: the attached view and one notification of the source.
 */
public class BoundData<View, Result> {

    private final View view;
    private final Notification<Result> notification;

    /**
     * The view may be null only while detached; the proxy's predicate keeps such pairs from
     * reaching a consumer.
     */
    public BoundData(View view, Notification<Result> notification) {
        this.view = view;
        this.notification = notification;
    }

    public View getView() {
        return view;
    }

    /**
     * A consumer may receive an error or a completion as well as a value.
     */
    public Notification<Result> getNotification() {
        return notification;
    }
}
