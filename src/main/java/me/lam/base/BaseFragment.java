/*
 * Base for the app's fragments. It binds ButterKnife views once the view exists, signals
 * onViewReady after layout, and unbinds in onDestroyView; the viewCreated flag, shared by these
 * steps, blocks callbacks that arrive late. Activity starts are routed through the host. Throttled
 * click and debounced text listeners live only as long as the view, and at most one progress HUD
 * is kept. onCreate goes on only when the application is a BaseApplication.
 */
package me.lam.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import app.lifecycle.LifecycleFragment;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends LifecycleFragment {

    private boolean viewCreated;

    private Unbinder unbinder;

    private KProgressHUD progressHud;

    /**
     * Verbose logs appear only in debuggable builds, and each line starts with the fragment's
     * toString.
     */
    private void logDebug(final String message) {
        if (AdableNative.isDebug(getContext())) {
            Log.v("BaseFragment", this + message);
        }
    }

    /**
     * The host calls this when the fragment's data may have changed.
     */
    public void reload() {
    }

    /**
     * Runs after layout, by the same two-step post as BaseDialogFragment.
     */
    protected void onViewReady(final View view, final Bundle savedInstanceState) {
    }

    public final boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Any host other than BaseApplication throws.
        if (getActivity().getApplication() instanceof BaseApplication) {

            super.onCreate(savedInstanceState);

            logDebug(":onCreate, savedInstanceState:" + savedInstanceState);

        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logDebug(":onViewCreated, view:" + view + ", savedInstanceState:" + savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        // Set before the posts below so the guard in the inner runnable sees it; onDestroyView
        // clears it again.
        viewCreated = true;

        // The decor view's post runs after the layout work already queued. The inner Handler, made
        // on the main thread, defers one more turn of the message queue. If the view was destroyed
        // in between, the viewCreated check drops the call.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCreated) {
                            onViewReady(view, savedInstanceState);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        logDebug(":onDestroyView");

        // Cleared before unbinding, so a pending onViewReady post does nothing with views that are
        // no longer bound.
        viewCreated = false;
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    /**
     * Starts go through the host activity, so results come back through BaseActivity.onActivityResult.
     */
    @Override
    public final void startActivity(final Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public final void startActivityForResult(final Intent intent, final int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    public final void setThrottledClickListener(final View view, final Action1 listener) {
        // throttleFirst passes the first click of each one-second window and drops the rest, so a
        // double tap 300 ms apart fires once. The subscription ends at DESTROY_VIEW.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    public final void bindTextChanges(final TextView textView, final Action1 listener) {
        // Fires only after the text has stayed the same for 200 ms. debounce emits off the main
        // thread, so observeOn brings the event back before the listener runs.
        RxTextView.textChangeEvents(textView).debounce(200, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    /**
     * Puts the drawable, tinted with the colour, at the start of the text.
     */
    public final void setTintedDrawable(final TextView textView, final int drawableRes, final int colorRes) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), colorRes));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
    }

    public final void showProgress() {
        // Any earlier HUD is dismissed first, so its reference is not lost and at most one shows.
        dismissProgress();
        progressHud = KProgressHUD.create(getActivity()).show();
    }

    public final void dismissProgress() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }
}
