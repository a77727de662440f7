/*
 * Issues upload credentials and serves an in-memory object store over HTTP. grant() makes a random
 * key id, secret and token, valid for 15 minutes, tied to the folder
 * /oss/device-images/dicType/targetId or none/random/. A PUT is kept only if the token matches and
 * has not expired. Its X-Oss-Signature must equal Base64 HmacSHA1 of PUT, newline and raw path
 * under the secret, and its path must lie strictly inside the folder; otherwise it gets 403. GET
 * serves a stored object, else a PNG from the seed directory for /oss/seed/name, else 404. Grants
 * and objects are guarded by this.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend object store (the bucket the app uploads device pictures to):
 * hands out short-lived upload credentials, takes signed PUTs under /oss/ and serves the objects
 * back, plus the seed pictures /oss/seed/*.png from stubs/images/. Part of the backend stand-in
 * run by the README's start command and the tests.
 */
class ObjectStore {

    private static final String BUCKET = "device-images";
    private static final long LIFETIME_MILLIS = 15 * 60 * 1000L;

    /**
     * Credentials for one upload folder /oss/&lt;bucket&gt;/&lt;objectKey&gt;/.
     */
    private static class Grant {
        private String secret;
        private String token;
        private long expires;
        private String folder;
    }

    private static class StoredObject {
        private byte[] bytes;
        private String contentType;
    }

    private final File seedDir;
    private final Map<String, Grant> grants = new HashMap<String, Grant>();
    private final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();
    private final SecureRandom random = new SecureRandom();

    ObjectStore(File seedDir) {
        this.seedDir = seedDir;
    }

    private String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * New credentials for an upload folder, valid 15 minutes.
     */
    synchronized JsonObject grant(String dicType, String targetId, String host) {
        String keyId = randomHex(8);
        Grant grant = new Grant();
        grant.secret = randomHex(16);
        grant.token = randomHex(24);
        grant.expires = System.currentTimeMillis() + LIFETIME_MILLIS;
        String objectKey = dicType + "/" + (targetId == null || targetId.isEmpty() ? "none" : targetId)
                + "/" + randomHex(8);
        grant.folder = "/oss/" + BUCKET + "/" + objectKey + "/";
        grants.put(keyId, grant);

        JsonObject credentials = new JsonObject();
        credentials.addProperty("accessKeyId", keyId);
        credentials.addProperty("secretAccessKey", grant.secret);
        credentials.addProperty("sessionToken", grant.token);
        JsonObject data = new JsonObject();
        data.add("getSessionTokenResponse", credentials);
        data.addProperty("bucketName", BUCKET);
        data.addProperty("objectKey", objectKey);
        data.addProperty("uriSuffix", "http://" + host + "/oss");
        return data;
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            put(exchange);
        } else if ("GET".equals(method)) {
            get(exchange);
        } else {
            StubServer.sendText(exchange, 404, "接口不存在");
        }
    }

    private void put(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        byte[] bytes = StubServer.readBody(exchange);
        String keyId = exchange.getRequestHeaders().getFirst("X-Oss-Access-Key-Id");
        String token = exchange.getRequestHeaders().getFirst("X-Oss-Security-Token");
        String signature = exchange.getRequestHeaders().getFirst("X-Oss-Signature");
        synchronized (this) {
            Grant grant = keyId == null ? null : grants.get(keyId);
            if (grant == null || !grant.token.equals(token) || System.currentTimeMillis() > grant.expires
                    || !sign(grant.secret, "PUT\n" + rawPath).equals(signature)
                    || !rawPath.startsWith(grant.folder) || rawPath.length() == grant.folder.length()) {
                StubServer.sendText(exchange, 403, "上传凭证无效");
                return;
            }
            StoredObject object = new StoredObject();
            object.bytes = bytes;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            object.contentType = contentType == null ? "application/octet-stream" : contentType;
            objects.put(exchange.getRequestURI().getPath(), object);
        }
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", new byte[0]);
    }

    private void get(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        StoredObject object;
        synchronized (this) {
            object = objects.get(path);
        }
        if (object == null && path.startsWith("/oss/seed/") && path.indexOf('/', 10) < 0) {
            File file = new File(seedDir, path.substring(10));
            if (file.isFile()) {
                object = new StoredObject();
                object.bytes = readFile(file);
                object.contentType = "image/png";
            }
        }
        if (object == null) {
            StubServer.sendText(exchange, 404, "文件不存在");
        } else {
            StubServer.send(exchange, 200, object.contentType, object.bytes);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    /**
     * Base64(HmacSHA1(secret, text)).
     */
    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StubServer.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StubServer.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
