/*
 * Declares an empty class with no fields or methods.
 */
package com.sc.tk.download.loader;

public class Connection {
}
