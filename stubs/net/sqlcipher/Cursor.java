/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (its Android-only native library can't load here):
 * the cursor type that greenDAO's encrypted database reads.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
