/*
 * Stand-in for a swipe-back helper (no such library is served here): it keeps each activity's swipe
 * settings and finishes the activity on scrollToFinish. It draws no swipe gesture; the app never
 * enables swiping.
 */
package swipe;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SwipePanel {

    private static final Map<Activity, SwipePanel> panels = new WeakHashMap<>();

    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean swipeEnabled;
    private float scrimAlpha;
    private float scrollThreshold;
    private float parallaxOffset;
    private boolean edgeOnly;
    private int edgeSize;

    private SwipePanel(Activity activity) {
        this.activity = activity;
    }

    public static void onCreate(Activity activity) {
        panels.put(activity, new SwipePanel(activity));
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        panels.remove(activity);
    }

    /** Throws when the activity has no panel, that is before onCreate or after onDestroy. */
    public static SwipePanel get(Activity activity) {
        SwipePanel panel = panels.get(activity);
        if (panel == null) {
            throw new IllegalStateException("No swipe panel for " + activity);
        }
        return panel;
    }

    public SwipePanel setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        return this;
    }

    public SwipePanel setScrimAlpha(float scrimAlpha) {
        this.scrimAlpha = scrimAlpha;
        return this;
    }

    public SwipePanel setScrollThreshold(float scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
        return this;
    }

    public SwipePanel setParallaxOffset(float parallaxOffset) {
        this.parallaxOffset = parallaxOffset;
        return this;
    }

    public SwipePanel setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
        return this;
    }

    public SwipePanel setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public SwipePanel addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    public void scrollToFinish() {
        for (SwipeListener listener : listeners) {
            listener.onScrollToClose();
        }
        activity.finish();
    }
}
