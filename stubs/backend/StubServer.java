package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 answering the app's
 * a/... requests from the in-memory Store and passing /oss/ to the ObjectStore. Started by the
 * README's start command (main) and by the tests (start / stop).
 */
public class StubServer {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final ObjectStore objectStore;

    private StubServer(HttpServer server, Store store, ObjectStore objectStore) {
        this.server = server;
        this.store = store;
        this.objectStore = objectStore;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(8765, new File("stubs/backend-data.json"));
        System.out.println("Backend stand-in listening on http://127.0.0.1:"
                + stub.server.getAddress().getPort() + "/");
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        Store store = new Store(dataFile);
        // 种子图片放在数据文件旁边的 images 目录
        ObjectStore objectStore = new ObjectStore(new File(dataFile.getAbsoluteFile().getParentFile(), "images"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final StubServer stub = new StubServer(server, store, objectStore);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/oss/")) {
                objectStore.handle(exchange);
            } else {
                sendData(exchange, route(exchange, path));
            }
        } catch (Store.Refusal refusal) {
            sendText(exchange, refusal.status, refusal.getMessage());
        } catch (RuntimeException e) {
            // 请求体不是 JSON、页码不是数字等
            sendText(exchange, 400, "请求数据有误");
        } finally {
            exchange.close();
        }
    }

    /**
     * Splits /a/&lt;area&gt;/&lt;name&gt;/args... (or /a/u/&lt;area&gt;/&lt;name&gt;/args...) and
     * answers the data part of the reply.
     */
    private JsonElement route(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        boolean user = parts.length > 1 && "u".equals(parts[1]);
        int fixed = user ? 4 : 3;
        if (parts.length < fixed || !"a".equals(parts[0])) {
            throw notFound();
        }
        StringBuilder op = new StringBuilder(exchange.getRequestMethod()).append(' ');
        for (int i = 1; i < fixed; i++) {
            op.append(i > 1 ? "/" : "").append(parts[i]);
        }
        String[] args = Arrays.copyOfRange(parts, fixed, parts.length);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String token = exchange.getRequestHeaders().getFirst("userToken");
        String account = null;
        if (user) {
            account = store.accountOf(token);
            if (account == null) {
                throw new Store.Refusal(401, "请先登录");
            }
        }
        switch (op.toString()) {
            case "POST login/loginOnPass": {
                need(args, 0);
                String[] pair = basic(exchange);
                String newToken = pair == null ? null : store.loginOnPass(pair[0], pair[1]);
                if (newToken == null) {
                    throw new Store.Refusal(401, "账号或密码错误");
                }
                return tokenData(newToken);
            }
            case "GET login/getMsgVerificationCode":
                need(args, 1);
                if (store.issueSmsCode(args[0]) == null) {
                    throw new Store.Refusal(404, "手机号未注册");
                }
                return new JsonPrimitive(true);
            case "POST login/loginOnSmsCode": {
                need(args, 0);
                String[] pair = basic(exchange);
                String newToken = pair == null ? null : store.loginOnSmsCode(pair[0], pair[1]);
                if (newToken == null) {
                    throw new Store.Refusal(401, "验证码错误");
                }
                return tokenData(newToken);
            }
            case "GET qr/getMyEquipmentByCode":
                need(args, 1);
                return store.queryCode(args[0], host, null);
            case "POST area/getAreaByName":
                need(args, 0);
                return store.area(Store.text(readJson(exchange), "name"));
            case "GET u/user/loginOut":
                need(args, 0);
                store.endToken(token);
                return new JsonPrimitive(true);
            case "GET u/equipment/getMyEquipmentByCode":
                need(args, 1);
                return store.queryCode(args[0], host, account);
            case "GET u/equipment/getMyEquipmentClassify":
                need(args, 2);
                return page(store.classifies(account), args[0], args[1]);
            case "GET u/equipment/getMyEquipmentByClassify":
                need(args, 3);
                return page(store.devicesOfClassify(args[0], host), args[1], args[2]);
            case "POST u/equipment/searchMyEquipment": {
                need(args, 2);
                JsonObject body = readJson(exchange);
                String classifyId = null;
                if (body.has("myEquipmentClassify") && body.get("myEquipmentClassify").isJsonObject()) {
                    classifyId = Store.text(body.getAsJsonObject("myEquipmentClassify"), "id");
                }
                JsonArray found = store.search(account, Store.text(body, "search"), classifyId, host);
                if (found.size() == 0) {
                    return JsonNull.INSTANCE;
                }
                return page(found, args[0], args[1]);
            }
            case "GET u/org/getSysOrgList":
                need(args, 2);
                return page(store.orgs(account), args[0], args[1]);
            case "GET u/equipment/getMyEquipmentClassifyByOrg":
                need(args, 3);
                return page(store.classifiesOfOrg(account, args[0]), args[1], args[2]);
            case "GET u/equipment/getMyEquipment":
                need(args, 1);
                return store.device(args[0], host, account);
            case "POST u/equipment/saveMyEquipment":
                need(args, 0);
                return store.save(readJson(exchange), host);
            case "POST u/upload/getStsAkSk": {
                need(args, 0);
                JsonObject body = readJson(exchange);
                return objectStore.grant(Store.text(body, "dicType"), Store.text(body, "targetId"), host);
            }
            default:
                throw notFound();
        }
    }

    private static Store.Refusal notFound() {
        return new Store.Refusal(404, "接口不存在");
    }

    private static void need(String[] args, int count) {
        if (args.length != count) {
            throw notFound();
        }
    }

    private static JsonObject tokenData(String token) {
        JsonObject data = new JsonObject();
        data.addProperty("userToken", token);
        return data;
    }

    /**
     * Page 1 is the first pageSize items; past the end gives an empty list.
     */
    private static JsonArray page(JsonArray items, String page, String pageSize) {
        int number = Integer.parseInt(page);
        int size = Integer.parseInt(pageSize);
        JsonArray result = new JsonArray();
        if (number < 1 || size < 1) {
            return result;
        }
        long from = (long) (number - 1) * size;
        for (long i = from; i < from + size && i < items.size(); i++) {
            result.add(items.get((int) i));
        }
        return result;
    }

    /**
     * The user and secret of an "Authorization: Basic ..." header, or null without one.
     */
    private static String[] basic(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(readBody(exchange), UTF_8)).getAsJsonObject();
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void sendData(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(UTF_8));
    }

    static void sendText(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", message.getBytes(UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
