package com.school.utils;

/**
 * The reader's general helpers: the app's com.alrovia.util.ToolsUtil under the reader's package.
 */
public class ToolsUtil extends com.alrovia.util.ToolsUtil {
}
