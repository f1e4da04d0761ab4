/*
 * Receives a share's title and content, or notice of cancellation.
 */
package com.alrovia.newshare;

public interface ShareCallback
{
    void onShare(String sharetitle, String sharecontent);

    void onCancel();
}
