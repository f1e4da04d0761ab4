/*
 * Base for requests that hold an HTTP method, an ordered set of string parameters and their own
 * AsyncRequest. The constructor builds the AsyncRequest around this object, which only stores it.
 * getUrl and the parameters are read later, on the worker thread, when execute runs. Subclasses
 * can therefore set fields after construction and still have them used.
 */
package com.unicom.wounipaysms.net2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequest {

    private String method;
    private ParamStore params = new ParamStore();
    private AsyncRequest task;

    public BaseRequest(String method, AsyncRequest.RequestCallback callback) {
        this.method = method;
        this.task = new AsyncRequest(this, callback);
    }

    public final void execute() {
        task.execute();
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public int getParamCount() {
        return params.size();
    }

    public String getParamName(int i) {
        return params.nameAt(i);
    }

    public String getMethod() {
        return method;
    }

    public String getParamValue(int i) {
        return params.valueAt(i);
    }

    public abstract String getUrl();

    private class ParamStore {
        private Bundle bundle = new Bundle();
        private List<String> names = new ArrayList<String>();

        /**
         * A repeated key keeps its first position and takes the new value. For example, putting
         * a=1, b=2, then a=3 gives size 2 with a=3 at index 0.
         */
        public void put(String key, String value) {
            if (names.contains(key)) {
                bundle.putString(key, value);
            } else {
                names.add(key);
                bundle.putString(key, value);
            }
        }

        public String nameAt(int index) {
            // Out-of-range indexes give "" here, while valueAt throws for them.
            if (index < 0 || index >= names.size()) {
                return "";
            }

            return names.get(index);
        }

        public String valueAt(int index) {
            String key = names.get(index);
            String v = bundle.getString(key);
            return v;
        }

        public int size() {
            return names.size();
        }

        @Override
        public String toString() {
            return super.toString();
        }

    }

}
