package me.lam.base;

/**
 * Marks the activities that show a banner at the bottom.
 */
public interface AdSupportedActivity {
}
