package me.lam.base;

/**
 * Marks the activities that ask for the lock pattern when they are on top.
 */
public interface MarkerInterface {
}
