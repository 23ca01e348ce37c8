/*
 * Stand-in for a swipe-back helper's listener (no such library is served here).
 */
package swipe;

public interface SwipeListener {

    void onScroll(float slideOffset, int dragState);

    void onEdgeTouch();

    void onScrollToClose();
}
