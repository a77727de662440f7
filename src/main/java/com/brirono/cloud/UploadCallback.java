package com.brirono.cloud;

import java.util.List;

/**
 * Result of a CloudUploader run, called on the main thread.
 */
public interface UploadCallback {

    /**
     * @param uploadedPath the stored urls, in the order of the files given
     */
    void onSuccess(int requestCode, List<String> uploadedPath);

    void onFailure(int requestCode, Exception e);
}
