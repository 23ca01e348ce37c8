/*
 * Base for this app's activities. It keeps every live instance in one shared static list, holds
 * setup back until runtime permissions and a lock-pattern check allow it, and runs a bottom banner
 * ad. onCreate adds the instance to the list and requires a BaseApplication. onPostCreate asks for
 * permissions, and once they are held, initAfterPermissions posts the real setup past the first
 * layout: view binding, the ad and connectivity receivers, and the swipe panel, after which
 * initialized becomes true. The banner helpers each rearrange contentLayout so that
 * bottomAdContainer sits above whichever view holds the bottom, and the startActivity overrides
 * tag outgoing intents so the application can tell in-app navigation from leaving the app.
 */
package me.lam.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.lifecycle.LifecycleActivity;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.trello.rxlifecycle.android.ActivityEvent;
import connectivity.ConnectivityWatcher;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import swipe.SwipeListener;
import swipe.SwipePanel;
import toolbarbinding.ToolbarEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends LifecycleActivity

        implements ViewCallbacks, ConnectivityWatcher.OnConnectivityChangedListener {

    /**
     * Shared by all instances in the process: onCreate appends and onDestroy removes. The last
     * element is therefore the most recently created activity still alive, and a size of 1 means
     * this is the only one.
     */
    private static final ArrayList<Activity> activityStack = new ArrayList<>();


    /**
     * Set only at the end of a successful initAfterPermissions run; onDestroy reads it before
     * unregistering the connectivity receivers.
     */
    private boolean initialized;
    /**
     * True when the last intent launched from here targets this package or carries its name. The
     * application ignores pauses and resumes while it is true, and every resume after the first
     * clears it.
     */
    private boolean fromOwnApp;
    /**
     * Lets onResume skip the application's resume callback on the first resume, which follows
     * creation rather than a return.
     */
    private boolean resumedOnce;
    /**
     * Becomes true when the delayed swipe setup runs; onBackPressed only scrolls the panel to
     * finish after that.
     */
    private boolean panelReady;

    /**
     * AdView created with no ad unit and never loaded, sized to the adaptive banner height so it
     * holds the banner's space while no real ad is shown.
     */
    private View placeholderBanner;
    /**
     * Created on first use by showBannerAd, reused across reloads and destroyed in onDestroy.
     */
    private AdView adView;
    /**
     * Bundle from onPostCreate, passed to onStateRestored only after the deferred setup has
     * finished.
     */
    private Bundle savedState;
    private Unbinder unbinder;
    /**
     * Set in onCreate; checkBannerAdAllowed counts a null referent as not allowed.
     */
    private WeakReference activityRef;
    /**
     * View with id content_layout, looked up in initAfterPermissions. It is null before then,
     * which makes checkBannerAdAllowed false; the banner helpers cast it to RelativeLayout.
     */
    private View contentLayout;
    /**
     * Page content, which must be a direct child of contentLayout; the banner code replaces its
     * layout params to anchor it above the banner or the placeholder.
     */
    private View bottomAdContainer;
    /**
     * True keeps the banner off screen: onAdStateChanged removes the ad when it
     * is true, and onAdLoaded inserts the ad only when it is false.
     */
    private boolean adsDisabled;

    /**
     * Each connectivity change re-checks eligibility and either requests a banner or swaps the
     * live ad for the space-holding placeholder, unless onAdStateChanged has turned ads off.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION) && !adsDisabled) {

                if (AdEligibility.isEligible(BaseActivity.this)) {

                    showBannerAd();

                } else {

                    replaceBannerWithPlaceholder();
                }
            }
        }
    };
    private KProgressHUD progressHud;

    /**
     * Both must hold: a pattern has been stored, and the last activity in the shared list
     * implements MarkerInterface.
     */
    private boolean needsLockConfirm() {
        return new PatternLockStore(getApplicationContext()).hasPattern()
                && getTopActivity() instanceof MarkerInterface;
    }

    /**
     * Clears the flag, then sets it again when the intent targets this package by component or by
     * the package-name extra. Both start overrides add that extra before calling this, so any
     * launch through them sets the flag.
     */
    private void checkIntentFromOwnApp(final Intent intent) {
        final ComponentName componentName = intent.getComponent();

        fromOwnApp = false;

        // && binds tighter than ||, so this reads (component present and in this package) or
        // (extra equals this package name).
        if (componentName != null && componentName.getPackageName() != null && componentName.getPackageName().equals(getPackageName())
                || getPackageName().equals(intent.getStringExtra("package-name"))) {

            fromOwnApp = true;
        }
    }

    /**
     * Negated chain. The banner is allowed only when this is an AdSupportedActivity, the weak
     * reference is live, contentLayout is a RelativeLayout and bottomAdContainer is its direct
     * child, and isDebug and isDebugDevice are not both true. Before the views are bound it
     * returns false, so the lifecycle callbacks skip ad work.
     */
    private boolean checkBannerAdAllowed() {
        return !(!(this instanceof AdSupportedActivity)
                || activityRef.get() == null
                || !(contentLayout instanceof RelativeLayout)
                || bottomAdContainer == null
                || bottomAdContainer.getParent() != contentLayout
                || AdableNative.isDebug(this)
                && AdableNative.isDebugDevice(this));
    }

    /**
     * Sets up the swipe-back panel switched off at first, with edge-only dragging over a quarter
     * of the screen width: 1080 px wide gives a 270 px edge. The delay is the slide-in animation
     * length minus 50 ms, so a 300 ms animation gives 250 ms.
     */
    private void enableSlidingPanel() {
        SwipePanel.get(this)
                .setSwipeEnabled(false)
                .setScrimAlpha(0.2f)
                .setScrollThreshold(0.5f)
                .setParallaxOffset(0.5f)
                .setEdgeOnly(true)
                .setEdgeSize(getResources().getDisplayMetrics().widthPixels / 4)
                .addListener(new SwipeListener() {
                    @Override
                    public void onScroll(final float slideOffset, final int dragState) {
                    }

                    @Override
                    public void onEdgeTouch() {
                    }

                    @Override
                    public void onScrollToClose() {
                    }
                });

        // Swipe is only switched on once the enter animation has finished
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    panelReady = true;
                    // hasCustomTransition returns false, so swiping stays off here even though
                    // panelReady is now set.
                    SwipePanel.get(BaseActivity.this).setSwipeEnabled(hasCustomTransition());
                } catch (final Exception exception) {
                    // Runs from the view's message queue, where no caller can handle a failure, so
                    // the exception is only logged.
                    Log.e("BaseActivity", exception.getMessage());
                }
            }
        }, AnimationUtils.loadAnimation(this, R.anim.slide_in_left).getDuration() - 50);
    }

    /**
     * Checks the required_permissions array only on API 23 through 28. Outside that range, or when
     * the array is empty, the loop does not run and the result stays true.
     */
    private boolean hasRequiredPermissions() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            for (final String permission : getResources().getStringArray(R.array.required_permissions)) {
                result &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    /**
     * Goes straight to setup, or asks for the permissions. The answer comes back in
     * onRequestPermissionsResult, which either calls initAfterPermissions or finishes.
     */
    private void requestPermissionsIfNeeded() {
        if (hasRequiredPermissions()) {
            initAfterPermissions();
        } else {
            // 91: runtime permission request
            ActivityCompat.requestPermissions(this, getResources().getStringArray(R.array.required_permissions), 91);
        }
    }

    /**
     * Width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives 411 dp.
     * From API 30 the real metrics of the activity's display are used; before that, the default
     * display's metrics. This width sizes both the banner and the placeholder.
     */
    private int getScreenWidthDp() {
        final DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getDisplay().getRealMetrics(metrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Returns false, so onCreate overrides no transition, the swipe panel stays disabled and
     * onBackPressed calls finish.
     */
    private boolean hasCustomTransition() {
        return false;
    }

    /**
     * Logs only when AdableNative.isDebug is true, prefixing each message with the activity's
     * toString.
     */
    private void logDebug(final String message) {
        if (AdableNative.isDebug(this)) {
            Log.v("BaseActivity", this + message);
        }
    }

    /**
     * Detaches the ad only if it is currently a child, then shows the placeholder; the adView
     * object is kept for the next load.
     */
    private void replaceBannerWithPlaceholder() {

        if (contentLayout != null
                && contentLayout instanceof ViewGroup) {
            final ViewGroup contentLayout = (ViewGroup) this.contentLayout;

            if (adView != null && contentLayout.indexOfChild(adView) != -1) {
                contentLayout.removeView(adView);
            }
        }

        showPlaceholderBanner();
    }

    /**
     * Removes the placeholder only if it is attached; bottomAdContainer's layout params are not
     * reset here.
     */
    private void removePlaceholderBanner() {
        if (contentLayout != null
                && contentLayout instanceof ViewGroup) {
            final ViewGroup contentLayout = (ViewGroup) this.contentLayout;

            if (placeholderBanner != null
                    && contentLayout.indexOfChild(placeholderBanner) != -1) {
                contentLayout.removeView(placeholderBanner);
            }
        }
    }

    /**
     * Builds the ad view once, sized to the current-orientation anchored adaptive banner for the
     * screen width in dp. It then reserves the space with the placeholder and starts a load. On
     * success, with the banner still allowed and ads still on, the placeholder is swapped for the
     * ad; in every other case the placeholder stays and no ad is inserted.
     */
    private void showBannerAd() {

        if (AdEligibility.isEligible(this)) {

            if (adView == null) {
                final AdSize adSize =
                        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getScreenWidthDp());

                adView = new AdView(this);

                adView.setId(R.id.ad_view);

                adView.setAdUnitId(AdableNative.getBannerAdUnitId(this));

                adView.setAdSize(adSize);
            }

            // Showing the placeholder before the request keeps the banner's height reserved while
            // the load is pending.
            showPlaceholderBanner();

            adView.loadAd(new AdRequest.Builder().build());

            // Each call replaces the previous listener, so only the latest one handles load
            // results.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (checkBannerAdAllowed()) {
                        if (!adsDisabled) {
                            removePlaceholderBanner();

                            final RelativeLayout contentLayout =
                                    (RelativeLayout) BaseActivity.this.contentLayout;

                            // Prevents adding the ad a second time when several loads succeed, for
                            // example after repeated connectivity changes.
                            if (contentLayout.indexOfChild(adView) == -1) {

                                final RelativeLayout.LayoutParams adViewParams =
                                        new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);

                                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // 5 dp gap above the banner; at density 2 that is 10 px after the
                                // float is truncated.
                                adViewParams.topMargin = (int) dpToPx(5);

                                contentLayout.addView(adView, adViewParams);

                                final RelativeLayout.LayoutParams contentLayoutParams =
                                        new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);

                                contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                // The ABOVE rule needs the ad's id, which was set to R.id.ad_view
                                // when the view was created.
                                contentLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());

                                bottomAdContainer.setLayoutParams(contentLayoutParams);
                            }
                        }
                    } else {
                        // If the allowance check fails when the ad arrives, the placeholder takes
                        // the spot instead.
                        showPlaceholderBanner();
                    }
                }
            });

        } else {

            // Not eligible: only the placeholder is shown and no request is made.
            showPlaceholderBanner();
        }
    }

    /**
     * Creates the placeholder once. If it is not already a child, it is added at the bottom of
     * contentLayout with the height an adaptive banner would have, and bottomAdContainer is
     * anchored above it. When it is already attached, nothing changes.
     */
    private void showPlaceholderBanner() {
        if (placeholderBanner == null) {
            placeholderBanner = new AdView(this);
            placeholderBanner.setId(R.id.placeholder_ad_view);
        }

        final RelativeLayout contentLayout =
                (RelativeLayout) this.contentLayout;

        if (contentLayout.indexOfChild(placeholderBanner) == -1) {

            final AdSize adSize =
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getScreenWidthDp());

            final RelativeLayout.LayoutParams placeholderParams =
                    new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                adSize.getHeightInPixels(this));

            placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            placeholderParams.topMargin = (int) dpToPx(5);

            contentLayout.addView(placeholderBanner, placeholderParams);

            final RelativeLayout.LayoutParams contentLayoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            contentLayoutParams.addRule(RelativeLayout.ABOVE, placeholderBanner.getId());

            bottomAdContainer.setLayoutParams(contentLayoutParams);
        }
    }

    /**
     * Subclass hook. It gets the onPostCreate bundle, null on a fresh start, only after binding,
     * banner setup and the swipe panel are done.
     */
    protected void onStateRestored(final Bundle savedInstanceState) {
    }

    /**
     * Calls finish on each listed activity. Entries leave the list only later, when each onDestroy
     * runs, so the loop is not changed while it iterates.
     */
    public static void finishAllActivities() {
        for (final Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Closes any progress HUD first, then updates the dialog already shown under the tag
     * BaseActivity or adds a new one. commitAllowingStateLoss lets the add go through even after
     * state has been saved.
     */
    public final void showMessageDialog(final String title, final String message) {
        dismissProgressDialog();
        if (hasMessageDialog()) {

            ((MessageDialogFragment)getSupportFragmentManager()
                    .findFragmentByTag("BaseActivity")).update(title, message);

        } else {
            final MessageDialogFragment dialog =
                    MessageDialogFragment
                            .newInstance(title, message);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(dialog, "BaseActivity")
                    .commitAllowingStateLoss();
        }
    }

    public final void showMessage(final String message) {
        showMessageDialog(null, message);
    }

    /**
     * Reached once permissions are held, from onPostCreate or onRequestPermissionsResult. The body
     * runs after the decor view's next post and one more handler turn, so views inflated in
     * onCreate exist by then. Any exception finishes every listed activity and leaves initialized
     * false.
     */
    public void initAfterPermissions() {

        runAfterLayout(new Runnable() {
            @Override
            public void run() {
                try {
                    unbinder = ButterKnife.bind(BaseActivity.this);
                    contentLayout = findViewById(R.id.content_layout);
                    bottomAdContainer = findViewById(R.id.bottom_ad_container);

                    // Checked only after both views are found, because the allowance check needs
                    // them; the receivers are registered only when it passes at this moment.
                    if (checkBannerAdAllowed()) {
                        ConnectivityWatcher.register(BaseActivity.this, BaseActivity.this);
                        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                        showBannerAd();
                    }

                    enableSlidingPanel();

                    // Runs after the other setup steps, so subclasses see bound views and a banner
                    // already placed.
                    onStateRestored(savedState);

                    initialized = true;
                } catch (final Exception exception) {
                    finishAllActivities();
                }
            }
        });
    }

    /**
     * Keeps the first navigation click in each second, stops at DESTROY and delivers on the main
     * thread.
     */
    public final void subscribeToolbarClicks(final Toolbar toolbar, final Action1 listener) {
        ToolbarEvents.navigationClicks(toolbar).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    /**
     * Emits a text change only after 200 ms with no further change, stops at DESTROY and delivers
     * on the main thread.
     */
    public final void subscribeTextChanges(final TextView textView, final Action1 listener) {
        RxTextView.textChangeEvents(textView).debounce(200, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    /**
     * Keeps the first click in each second, which drops accidental double taps, and stops at
     * DESTROY.
     */
    public final void subscribeViewClicks(final View view, final Action1 listener) {
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    /**
     * Stores the flag first, so the connectivity receiver and any pending load callback see it.
     * Turning ads off removes the ad and then the placeholder that replaceBannerWithPlaceholder
     * just added, leaving no banner space. Turning them on starts a new request.
     */
    @Override
    public void onAdStateChanged(final boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
        if (checkBannerAdAllowed()) {
            if (adsDisabled) {
                replaceBannerWithPlaceholder();
                removePlaceholderBanner();
            } else {
                showBannerAd();
            }
        }
    }




    /**
     * Forwards every result to each added BaseFragment or BaseDialogFragment, whichever of them
     * started the request. On the lock confirmation, any result other than RESULT_OK closes all
     * listed activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logDebug(":onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (final Fragment fragment : fragments) {
                if ((fragment instanceof BaseFragment || fragment instanceof BaseDialogFragment)
                        && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        // 90: lock pattern confirmation request
        if (requestCode == 90
                && resultCode != Activity.RESULT_OK) {

            finishAllActivities();
        }
    }

    /**
     * Clearing the field makes further calls do nothing until a new HUD is assigned.
     */
    public final void dismissProgressDialog() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    /**
     * With only one listed activity, the task is moved to the back instead of finishing this root
     * activity. Otherwise the activity finishes; the swipe branch runs only when
     * hasCustomTransition is true.
     */
    @Override
    public void onBackPressed() {
        logDebug(":onBackPressed");

        if (activityStack.size() == 1) {
            moveTaskToBack(true);
        } else {
            if (!hasCustomTransition()) {
                finish();
            } else if (panelReady) {
                SwipePanel.get(this).scrollToFinish();
            }
        }
    }

    /**
     * Throws under any other Application class. The activity is listed before super.onCreate, and
     * it becomes the application's lifecycle listener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        if (getApplication() instanceof BaseApplication) {

            activityStack.add(this);

            super.onCreate(savedInstanceState);

            activityRef = new WeakReference(this);

            if (hasCustomTransition()) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }

            ((BaseApplication)getApplication()).setLifecycleListener(this);

            SwipePanel.onCreate(this);

            logDebug(":onCreate, savedInstanceState:" + savedInstanceState);

        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Unbinds views, leaves the shared list and releases the ad. The receivers are unregistered
     * only if setup finished and the banner check still passes, mirroring the condition under
     * which they were registered.
     */
    @Override
    protected void onDestroy() {
        logDebug(":onDestroy");

        if (unbinder != null) {
            unbinder.unbind();
        }

        activityStack.remove(this);

        SwipePanel.onDestroy(this);

        if (checkBannerAdAllowed()) {
            if (isInitialized()) {
                ConnectivityWatcher.unregister(this);

                unregisterReceiver(connectivityReceiver);
            }

            if (adView != null)
                adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        logDebug(":onNewIntent, intent:" + intent);
    }

    /**
     * Skipped while finishing, so closing a screen is not reported to the application as going to
     * the background.
     */
    @Override
    protected void onPause() {
        logDebug(":onPause");

        if (!isFinishing()) {
            ((BaseApplication)getApplication()).onActivityPaused(this);
        }

        if (checkBannerAdAllowed() && adView != null){
            adView.pause();
        }

        super.onPause();
    }

    /**
     * The lock screen is requested here only for the first listed activity and only when there is
     * no saved state; recreated or later activities skip it.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        savedState = savedInstanceState;

        SwipePanel.onPostCreate(this);

        requestPermissionsIfNeeded();

        if (activityStack.size() == 1
                && savedInstanceState == null) {

            checkLockScreen();
        }

        logDebug(":onPostCreate, savedInstanceState:" + savedInstanceState);
    }

    /**
     * For request 91, every result must be granted and the array must be non-empty, so an empty
     * result counts as refusal. On refusal, a toast is shown and only this activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        logDebug(":onRequestPermissionsResult, "
                + "requestCode:" + requestCode + ", permissions:" + Arrays.toString(permissions) + ", grantResults:" + Arrays.toString(grantResults));

        switch (requestCode) {
            case 91:
                boolean result = grantResults.length != 0;
                for (final int permissionResult : grantResults) {
                    result &= permissionResult == PackageManager.PERMISSION_GRANTED;
                }
                if (result) {
                    initAfterPermissions();
                } else {
                    Toast.makeText(this, getString(R.string.permission_request), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        logDebug(":onRestoreInstanceState, savedInstanceState:" + savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The activity in front takes the application's callbacks, so a lock screen asked for on
        // the way back from the background returns its result to a live activity.
        ((BaseApplication)getApplication()).setLifecycleListener(this);

        // The first resume follows creation and is not reported. Each later resume is passed to
        // the application and clears fromOwnApp for the next navigation.
        if (resumedOnce) {
            ((BaseApplication)getApplication()).onActivityResumed(this);
            fromOwnApp = false;
        } else {
            resumedOnce = true;
        }

        if (checkBannerAdAllowed()) {
            if (adView != null) {
                adView.resume();
            }
        }

        logDebug(":onResume");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        logDebug(":onSaveInstanceState, outState:" + outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        logDebug(":onStart");
    }

    @Override
    protected void onStop() {
        logDebug(":onStop");

        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.w("BaseActivity", this + ":onTrimMemory, level=" + level);
    }




    /**
     * Read by BaseApplication to ignore pauses and resumes caused by launches within this app.
     */
    public final boolean isFromOwnApp() {
        return fromOwnApp;
    }

    /**
     * Uses the resources' display metrics: 5 dp at density 3 gives 15.0 px.
     */
    public final float dpToPx(final int dp) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Last element of the shared list, or null when it is empty; this is the most recently created
     * activity still alive, whichever one is visible.
     */
    public final Activity getTopActivity() {
        Activity topActivity;

        if (activityStack.size() == 0) {
            topActivity = null;
        } else {
            topActivity = activityStack.get(activityStack.size() - 1);
        }

        return topActivity;
    }

    /**
     * Matches any DialogFragment with the tag BaseActivity, the tag showMessageDialog uses when
     * adding its dialog.
     */
    public final boolean hasMessageDialog() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    if ("BaseActivity".equals(fragment.getTag())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Posting to the decor view waits until the view is attached, and the inner Handler post
     * delays the work by one more main-thread message.
     */
    public final void runAfterLayout(final Runnable runnable) {
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {

                new Handler().post(runnable);
            }
        });
    }

    /**
     * Launches through the overridden startActivityForResult, which sets fromOwnApp, so the pause
     * that follows is not reported as leaving the app. onActivityResult checks the outcome under
     * request 90.
     */
    public final void checkLockScreen() {
        if (needsLockConfirm()) {
            startActivityForResult(new Intent(getApplicationContext(), LockableConfirmLockPatternActivity.class), 90);
        }
    }

    /**
     * toolbarId is the Toolbar's view id. The method throws if that view or the resulting
     * action bar is missing. Navigation clicks are routed to onBackPressed.
     */
    public final void setupToolbar(final int toolbarId, final boolean displayBackButton) {
        final Toolbar toolbar = findViewById(toolbarId);

        if (toolbar == null) {

            throw new RuntimeException();
        }

        setSupportActionBar(toolbar);

        if (displayBackButton) {
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar == null) {
                throw new RuntimeException();
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // Back taps go through the throttled stream, so rapid taps call onBackPressed at most
            // once per second.
            subscribeToolbarClicks(toolbar,
                    new Action1<Void>() {
                        @Override
                        public void call(final Void aVoid) {
                            onBackPressed();
                        }
                    });
        }
    }

    /**
     * Adds this package's name to the intent before the launch and then recomputes fromOwnApp,
     * which comes out true; the pause that follows is ignored by the application.
     */
    @Override
    public final void startActivity(final Intent intent) {
        logDebug(":startActivity, intent:" + intent);

        intent.putExtra("package-name", getPackageName());

        checkIntentFromOwnApp(intent);

        super.startActivity(intent);
    }

    /**
     * Same tagging as startActivity, so results launched from here also leave fromOwnApp set.
     */
    @Override
    public final void startActivityForResult(final Intent intent, final int requestCode) {
        logDebug(":startActivity, intent:" + intent + ", request:" + requestCode);

        intent.putExtra("package-name", getPackageName());

        checkIntentFromOwnApp(intent);

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when this activity is the application's listener and a resume is reported; it shows
     * the lock screen if one is required.
     */
    @Override
    public final void onApplicationResume() {
        logDebug(":onApplicationResume");

        checkLockScreen();
    }

    @Override
    public final void onApplicationPause() {
        logDebug(":onApplicationPause");
    }

}
