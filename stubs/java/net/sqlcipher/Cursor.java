package net.sqlcipher;

/**
 * Stand-in for the SQLCipher library (its Android build loads native code that cannot run here):
 * a query result, the same as Android's cursor.
 */
public interface Cursor extends android.database.Cursor {
}
