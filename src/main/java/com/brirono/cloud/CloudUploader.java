/*
 * Every setter returns this, so calls chain, and init and setCredentials must both run before
 * upload: without init the client is null and each run ends in onFailure. setFiles copies the
 * caller's list, so later edits to that list do not reach a run. upload walks the paths one after
 * another on a single new thread, and each uploadFile blocks until its PUT is answered. sign
 * builds the signature header from the stored key fields.
 */
package com.brirono.cloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads local files to the object store named by temporary credentials, one HTTP PUT per file
 * on a background thread. The url of each object is uriSuffix/bucketName/objectKey/fileName,
 * fileName being a random UUID plus the file's extension. The urls (in the files' order) or the
 * first failure are handed to the callback on the main thread.
 */
public class CloudUploader {

    /**
     * Passed unchanged to both callback methods, so every run reports this same code.
     */
    private static final int REQUEST_CODE = 0;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private OkHttpClient client;
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String bucketName;
    private String objectKey;
    private String uriSuffix;
    /**
     * Empty until setFiles is called, in which case upload posts onSuccess with an empty list.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Posts both outcomes to the main looper, so the callback may touch views even though the
     * uploads run on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CloudUploader init() {
        client = new OkHttpClient();
        return this;
    }

    public CloudUploader setCredentials(String accessKeyId, String secretAccessKey, String sessionToken,
                                        String bucketName, String objectKey, String uriSuffix) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uriSuffix = uriSuffix;
        return this;
    }

    public CloudUploader setFiles(List<String> files) {
        this.files = new ArrayList<>(files);
        return this;
    }

    public void upload(final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> urls = new ArrayList<>();
                try {
                    // The uploads run in sequence, so urls index i matches files index i. A
                    // failure midway leaves the earlier objects stored but reports only the
                    // exception.
                    for (String path : files) {
                        urls.add(uploadFile(path));
                    }
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(REQUEST_CODE, e);
                        }
                    });
                    // Returning here keeps onSuccess from also being posted after onFailure.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(REQUEST_CODE, urls);
                    }
                });
            }
        }).start();
    }

    /**
     * PUT一个文件，返回它的url
     */
    private String uploadFile(String path) throws IOException, GeneralSecurityException {
        File file = new File(path);
        String name = file.getName();
        // lastIndexOf keeps only the final extension: "a.tar.gz" gives ".gz", a name with no dot
        // gives "", and ".profile" gives ".profile".
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        String url = uriSuffix + "/" + bucketName + "/" + objectKey + "/" + UUID.randomUUID().toString() + extension;
        HttpUrl httpUrl = HttpUrl.get(url);
        Request request = new Request.Builder()
                .url(httpUrl)
                .put(RequestBody.create(MediaType.get("application/octet-stream"), file))
                .header("X-Oss-Access-Key-Id", accessKeyId)
                .header("X-Oss-Security-Token", sessionToken)
                .header("X-Oss-Signature", sign("PUT\n" + httpUrl.encodedPath()))
                .build();
        Response response = client.newCall(request).execute();
        // The finally block closes the response on both paths, so the connection is released
        // whether or not the status is a success.
        try {
            if (!response.isSuccessful()) {
                throw new IOException("上传失败: HTTP " + response.code() + " " + url);
            }
        } finally {
            response.close();
        }
        return url;
    }

    /**
     * HMAC-SHA1 keyed by the UTF-8 bytes of the secret key, then Base64 with NO_WRAP so the result
     * fits a single header value; each call creates its own Mac.
     */
    private String sign(String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretAccessKey.getBytes(UTF_8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
