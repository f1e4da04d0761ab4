/*
 * Serializable record of five values: a channel id, a user id, an app id, an integer error code
 * and a request id, all stored as given with no checks.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class PushBean implements Serializable{

	private static final long serialVersionUID = -4433727332391544877L;

    private String channleId;
    private String userId;
    private String appid;
    /**
     * Defaults to 0 when never set, so a zero code cannot be told apart from an unset one.
     */
    private int errorCode;
    private String requestId;

    public String getChannleId() {
        return channleId;
    }

    public void setChannleId(String channleId) {
        this.channleId = channleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
