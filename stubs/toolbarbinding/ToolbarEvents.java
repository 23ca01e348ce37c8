/*
 * Stand-in for RxBinding's RxToolbar.navigationClicks, whose served builds take the platform or the
 * old support Toolbar: the same for an AndroidX Toolbar.
 */
package toolbarbinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public final class ToolbarEvents {

    private ToolbarEvents() {
    }

    /** Emits on each tap of the toolbar's navigation button. */
    public static Observable<Void> navigationClicks(final Toolbar toolbar) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        toolbar.setNavigationOnClickListener(null);
                    }
                });
            }
        });
    }
}
