/*
 * Declares an empty public class with no fields or methods.
 */
package org.geometerplus.android.netcapture;

public class Constants {
	
}
