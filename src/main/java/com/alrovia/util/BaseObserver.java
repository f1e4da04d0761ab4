/*
 * Forwards each change notification to a listener, passing the uri string given at construction
 * rather than the changed uri. Notifications are delivered through the given handler.
 */
package com.alrovia.util;

import android.database.ContentObserver;
import android.os.Handler;

import com.alrovia.listener.ChangeListener;

public class BaseObserver extends ContentObserver {
    private final ChangeListener change;
    private final String uri;

    public BaseObserver(String uri, ChangeListener change, Handler handler) {
        super(handler);
        this.uri = uri;
        this.change = change;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // With a null listener, notifications are ignored.
        if (this.change != null) {
            this.change.onChange(uri);
        }
    }

    public String getUri() {
        return uri;
    }
}
