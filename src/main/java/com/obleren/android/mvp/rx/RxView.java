package com.obleren.android.mvp.rx;

/**
 * One value of the view stream: the view, or null while it is detached (streams carry no null).
 */
public class RxView<View> {

    private final View view;

    /**
     * Pass null to mark the view as detached.
     */
    public RxView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
