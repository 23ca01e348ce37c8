/*
 * Saves a pattern as the lower-case hex SHA-256 of its UTF-8 bytes under the key "pattern". A
 * drawn pattern is checked by hashing it the same way, and only the hash is kept.
 */
package me.lam.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the lock pattern, a sequence of dot numbers, as a SHA-256 hash in the app's private
 * preferences.
 */
public final class PatternLockStore {

    private final SharedPreferences preferences;

    public PatternLockStore(final Context context) {
        preferences = context.getSharedPreferences("PatternLockStore", Context.MODE_PRIVATE);
    }

    private static String hash(final String pattern) {
        try {
            final StringBuilder builder = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("SHA-256").digest(pattern.getBytes(Charset.forName("UTF-8")))) {
                // %02x gives two hex digits per byte, negative bytes included (-1 becomes "ff"),
                // so the stored hash is always 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasPattern() {
        return preferences.contains("pattern");
    }

    public void savePattern(final String pattern) {
        preferences.edit().putString("pattern", hash(pattern)).commit();
    }

    public boolean isPatternCorrect(final String pattern) {
        // With no saved pattern the stored value is null, which no hash equals, so every pattern
        // is wrong until one is saved.
        return hash(pattern).equals(preferences.getString("pattern", null));
    }
}
