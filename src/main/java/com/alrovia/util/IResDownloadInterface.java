/*
 * Reports a resource download's local file path on success, or an error message on failure.
 */
package com.alrovia.util;

public interface IResDownloadInterface {
    void downloadError(String url, String errorMsg);
    void downloadSuccess(String url, String filePath);
}
