/*
 * Drives both kinds of proxy from a hot integer subject and a behaviour subject of views, and
 * records each delivery as a view followed by its notification. The assertions fix three rules:
 * nothing emitted before subscribe is lost, only the latest notification that arrives while the
 * view is detached reaches the next view, and onTerminate runs once, only after both the source
 * and the views end.
 */
package com.obleren.android.mvp.rx.proxies;

import static io.reactivex.Notification.createOnComplete;
import static io.reactivex.Notification.createOnError;
import static io.reactivex.Notification.createOnNext;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.obleren.android.mvp.rx.BoundData;
import com.obleren.android.mvp.rx.RxView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SubscriptionProxyTest {

    private final PublishSubject<Integer> source = PublishSubject.create();
    private final BehaviorSubject<RxView<String>> views = BehaviorSubject.create();
    private final List<Object> received = new ArrayList<>();
    /**
     * JUnit creates a fresh instance for each test, so this counter of onTerminate calls starts at
     * zero every time.
     */
    private int terminated;

    private AbstractSubscriptionProxy<String, Integer> observableProxy() {
        return new ObservableSubscriptionProxy<>(source, views, () -> terminated++);
    }

    /**
     * Flattens each delivery into two list entries, so one equals check covers both order and
     * pairing.
     */
    private static Consumer<BoundData<String, Integer>> into(List<Object> list) {
        return data -> {
            list.add(data.getView());
            list.add(data.getNotification());
        };
    }

    @Test
    public void observableBindsResultsToAttachedView() {
        bindsResultsToAttachedView(observableProxy());
    }

    @Test
    public void flowableBindsResultsToAttachedView() {
        // BUFFER keeps every item of the subject, so the flowable proxy must produce the same list
        // as the observable one.
        bindsResultsToAttachedView(new FlowableSubscriptionProxy<>(
                source.toFlowable(BackpressureStrategy.BUFFER), views, () -> terminated++));
    }

    private void bindsResultsToAttachedView(AbstractSubscriptionProxy<String, Integer> proxy) {
        // Items 1 and 2 precede both the view and subscribe, yet they are expected paired with
        // "a".
        source.onNext(1);
        source.onNext(2);
        views.onNext(new RxView<>("a"));
        proxy.subscribe(into(received));
        source.onNext(3);
        views.onNext(new RxView<>(null));
        // While the view is detached, 5 supersedes 4, so only 5 is delivered to "b".
        source.onNext(4);
        source.onNext(5);
        views.onNext(new RxView<>("b"));
        RuntimeException error = new RuntimeException();
        source.onError(error);
        assertEquals(asList("a", createOnNext(1), "a", createOnNext(2), "a", createOnNext(3),
                "b", createOnNext(5), "b", createOnError(error)), received);
    }

    @Test
    public void subscribeReplacesConsumerAndDisposeDetachesIt() {
        AbstractSubscriptionProxy<String, Integer> proxy = observableProxy();
        views.onNext(new RxView<>("a"));
        List<Object> first = new ArrayList<>();
        proxy.subscribe(into(first));
        // The second subscribe replaces the first consumer, so first stays empty.
        proxy.subscribe(into(received));
        source.onNext(1);
        proxy.dispose();
        // Item 2 comes after dispose, so it is absent from received, but it still reaches the
        // later consumer.
        source.onNext(2);
        List<Object> later = new ArrayList<>();
        proxy.subscribe(into(later));
        assertEquals(asList(), first);
        assertEquals(asList("a", createOnNext(1)), received);
        assertEquals(asList("a", createOnNext(1), "a", createOnNext(2)), later);
    }

    @Test
    public void onTerminateRunsWhenSourceAndViewsEnd() {
        observableProxy().subscribe(into(received));
        views.onNext(new RxView<>("a"));
        source.onComplete();
        // Completing the source alone does not trigger onTerminate; the views must end too.
        assertEquals(0, terminated);
        views.onComplete();
        assertEquals(1, terminated);
        assertEquals(asList("a", createOnComplete()), received);
    }
}
