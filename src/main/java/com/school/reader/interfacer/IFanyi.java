/*
 * Declares one no-argument callback, finished(), which implementers must supply.
 */
package com.school.reader.interfacer;

public interface IFanyi {
	void finished();
}
