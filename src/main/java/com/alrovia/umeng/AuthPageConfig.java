/*
 * Lifecycle contract for an auth page setup: configure it, a resume hook, and release.
 */
package com.alrovia.umeng;

public interface AuthPageConfig {
    void release();

    void onResume();

    void configAuthPage();
}
