/*
 * Host methods the certification fragments call to report state, share name and card values, and
 * start steps.
 */
package com.alrovia.certification;

interface FragmentCallback {
    void start();
    void phoneToNext();
    void rePhoto();
    void headToNext(String head);
    void startAuth();
    void checkEdit(int flag);
    void setParam(String key, String value);
    String getParam(String key);
}
