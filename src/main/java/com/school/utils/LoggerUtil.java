package com.school.utils;

/**
 * The reader's log: the app's com.alrovia.util.Logger under the reader's package.
 */
public class LoggerUtil extends com.alrovia.util.Logger {
}
