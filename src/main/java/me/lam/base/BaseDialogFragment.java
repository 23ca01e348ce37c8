/*
 * Base for dialog fragments. It refuses to run outside a BaseApplication, binds views with
 * ButterKnife and tells subclasses when the view is ready. After onViewCreated binds the view, a
 * runnable is posted to the activity's decor view and reposted from there through a Handler, so
 * onViewReady runs two main-thread turns later with the same view and saved bundle. Bindings are
 * released in onDestroyView. Starting activities is delegated to the host activity.
 */
package me.lam.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import app.lifecycle.LifecycleDialogFragment;

public abstract class BaseDialogFragment extends LifecycleDialogFragment {

    /**
     * Set true right after onViewReady returns.
     */
    private boolean viewReady;

    private Unbinder unbinder;

    /**
     * Second stage of the two-step post: onViewReady is called only if the fragment still shows
     * the view captured at onViewCreated.
     */
    private static class HandlerPostRunnable implements Runnable {
        private final HandlerPostRunnable.ViewPostRunnable viewPostRunnable;

        HandlerPostRunnable(final HandlerPostRunnable.ViewPostRunnable viewPostRunnable) {
            this.viewPostRunnable = viewPostRunnable;
        }

        @Override
        public void run() {
            // A view destroyed in the meantime has released its bindings, so it is not reported.
            if (viewPostRunnable.fragment.getView() != viewPostRunnable.view) {
                return;
            }
            viewPostRunnable.fragment.onViewReady(viewPostRunnable.view, viewPostRunnable.bundle);

            viewPostRunnable.fragment.viewReady = true;
        }

        /**
         * First stage, run from the decor view's queue; it only reposts the second stage through a
         * new Handler on the main thread. Both classes are static and keep the fragment in a field
         * instead of an implicit outer reference.
         */
        private static class ViewPostRunnable implements Runnable {
            final BaseDialogFragment fragment;
            final View view;
            final Bundle bundle;

            ViewPostRunnable(final BaseDialogFragment fragment, final View view, final Bundle bundle) {
                this.fragment = fragment;
                this.view = view;
                this.bundle = bundle;
            }

            @Override
            public void run() {
                new Handler().post(new HandlerPostRunnable(this));
            }
        }
    }

    private void logDebug(final String message) {
        if (AdableNative.isDebug(getContext())) {
            Log.v("BaseDialogFragment", this + message);
        }
    }

    /**
     * Uses getActivity, which the fragment has while onViewCreated runs.
     */
    private void postViewCreated(final View view, final Bundle savedInstanceState) {
        getActivity().getWindow().getDecorView().post(new HandlerPostRunnable.ViewPostRunnable(this, view, savedInstanceState));
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        logDebug(":onCreateDialog, savedInstanceState:" + savedInstanceState);

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Subclass hook. It receives the bound view and the saved bundle, null on a fresh start, after
     * both posts have run.
     */
    protected void onViewReady(final View view, final Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        logDebug(":onActivityCreated, savedInstanceState:" + savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        logDebug(":onAttach, context:" + context);
    }

    /**
     * Throws before super.onCreate when the host's application is not a BaseApplication.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (getActivity().getApplication() instanceof BaseApplication) {

            super.onCreate(savedInstanceState);

            logDebug(":onCreate, savedInstanceState:" + savedInstanceState);

        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        logDebug(":onCreateView, inflater:" + inflater + ", container:" + container
                + ", savedInstanceState:" + savedInstanceState);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        logDebug(":onDestroy");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        logDebug(":onDestroyView");

        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        logDebug(":onDetach");

        super.onDetach();
    }

    @Override
    public void onPause() {
        logDebug(":onPause");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        logDebug(":onResume");
    }

    @Override
    public void onStart() {
        super.onStart();

        logDebug(":onStart");
    }

    @Override
    public void onStop() {
        logDebug(":onStop");

        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logDebug(":onCreateView, view:" + view + ", savedInstanceState:" + savedInstanceState);

        // These bindings belong to this view and are released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        postViewCreated(view, savedInstanceState);
    }

    /**
     * Routed through the host activity; when that is a BaseActivity, its override tags the intent
     * and sets fromOwnApp.
     */
    @Override
    public final void startActivity(final Intent intent) {

        logDebug(":startActivity, intent:" + intent);

        getActivity().startActivity(intent);
    }

    /**
     * The result goes to the host activity; a BaseActivity host forwards it to each added
     * BaseDialogFragment.
     */
    @Override
    public final void startActivityForResult(final Intent intent, final int requestCode) {
        logDebug(":startActivityForResult, intent:" + intent + ", requestCode:" + requestCode);

        getActivity().startActivityForResult(intent, requestCode);
    }
}
