/*
 * Declares an empty class with no fields or methods.
 */
package com.sc.tk.db;

public class DBManager {
}
