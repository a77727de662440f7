package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend server's data: users, organisations, classifications, devices,
 * QR codes and areas kept in memory (seeded from stubs/backend-data.json), plus login tokens and
 * SMS codes. Used by StubServer, which the README's start command and the tests run.
 */
class Store {

    /**
     * A refused request: the status and the short message the app shows.
     */
    static class Refusal extends RuntimeException {

        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Request fields of saveMyEquipment copied as they come. */
    private static final String[] PLAIN_FIELDS = {"deviceName", "remarks", "brand", "model", "specifications",
            "company", "deviceAddress", "cityId", "deviceDescription", "functionary", "averageLifeSpan",
            "contractStart", "contractEnd", "putInTime", "operationCondition", "propose", "technicalParameter",
            "traceLatitudes", "traceLongitudes", "contact"};

    private final List<JsonObject> users;
    private final List<JsonObject> orgs;
    private final List<JsonObject> classifies;
    private final List<JsonObject> areas;
    private final List<JsonObject> devices;
    private final List<String> unboundCodes = new ArrayList<String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    Store(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StubServer.UTF_8);
        JsonObject seed;
        try {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        users = objects(seed, "users");
        orgs = objects(seed, "orgs");
        classifies = objects(seed, "classifies");
        areas = objects(seed, "areas");
        devices = objects(seed, "devices");
        for (JsonElement code : seed.getAsJsonArray("unboundCodes")) {
            unboundCodes.add(code.getAsString());
        }
    }

    private static List<JsonObject> objects(JsonObject seed, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement item : seed.getAsJsonArray(name)) {
            list.add(item.getAsJsonObject());
        }
        return list;
    }

    /**
     * The member as text, or null when missing or null.
     */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject item : list) {
            if (value != null && value.equals(text(item, field))) {
                return item;
            }
        }
        return null;
    }

    // ---- 登录 ----

    synchronized String loginOnPass(String account, String password) {
        JsonObject user = find(users, "account", account);
        if (user == null || !text(user, "password").equals(password)) {
            return null;
        }
        return newToken(account);
    }

    /**
     * Issues a 6-digit code for a known phone and "sends" it: the SMS gateway here is one line on
     * System.out. Null for an unknown phone.
     */
    synchronized String issueSmsCode(String phone) {
        if (find(users, "phone", phone) == null) {
            return null;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        System.out.flush();
        return code;
    }

    synchronized String loginOnSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return null;
        }
        smsCodes.remove(phone);
        return newToken(text(find(users, "phone", phone), "account"));
    }

    private String newToken(String account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        tokens.put(token.toString(), account);
        return token.toString();
    }

    synchronized String accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized void endToken(String token) {
        tokens.remove(token);
    }

    // ---- 组织与分类 ----

    private List<String> orgIdsOf(String account) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement id : find(users, "account", account).getAsJsonArray("orgs")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    synchronized JsonArray orgs(String account) {
        List<String> mine = orgIdsOf(account);
        JsonArray result = new JsonArray();
        for (JsonObject org : orgs) {
            if (mine.contains(text(org, "id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", text(org, "id"));
                item.addProperty("orgName", text(org, "orgName"));
                result.add(item);
            }
        }
        return result;
    }

    synchronized JsonArray classifies(String account) {
        List<String> mine = orgIdsOf(account);
        JsonArray result = new JsonArray();
        for (JsonObject classify : classifies) {
            if (mine.contains(text(classify, "orgId"))) {
                result.add(classifyJson(classify));
            }
        }
        return result;
    }

    synchronized JsonArray classifiesOfOrg(String account, String orgId) {
        JsonArray result = new JsonArray();
        if (orgIdsOf(account).contains(orgId)) {
            for (JsonObject classify : classifies) {
                if (orgId.equals(text(classify, "orgId"))) {
                    result.add(classifyJson(classify));
                }
            }
        }
        return result;
    }

    private JsonObject orgRef(String orgId) {
        JsonObject org = find(orgs, "id", orgId);
        if (org == null) {
            return null;
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("id", orgId);
        ref.addProperty("shortName", text(org, "shortName"));
        return ref;
    }

    private JsonObject classifyJson(JsonObject classify) {
        JsonObject item = new JsonObject();
        item.addProperty("id", text(classify, "id"));
        item.addProperty("classify", text(classify, "classify"));
        return item;
    }

    // ---- 设备 ----

    private static String refId(JsonObject object, String name) {
        JsonElement ref = object.get(name);
        return ref != null && ref.isJsonObject() ? text(ref.getAsJsonObject(), "id") : null;
    }

    private static String classifyIdOf(JsonObject device) {
        return refId(device, "myEquipmentClassify");
    }

    /**
     * A device is the user's when its organisation, or its classification's, is one of the user's.
     */
    private boolean isMine(JsonObject device, List<String> mine) {
        JsonObject classify = find(classifies, "id", classifyIdOf(device));
        return mine.contains(refId(device, "sysOrg"))
                || (classify != null && mine.contains(text(classify, "orgId")));
    }

    /**
     * Seed and uploaded files are kept as /oss/... paths and answered as URLs on the request's host.
     */
    private static String absolute(String url, String host) {
        return url != null && url.startsWith("/") ? "http://" + host + url : url;
    }

    private static String relative(String url) {
        int scheme = url == null ? -1 : url.indexOf("://");
        if (scheme > 0) {
            int slash = url.indexOf('/', scheme + 3);
            if (slash > 0 && url.startsWith("/oss/", slash)) {
                return url.substring(slash);
            }
        }
        return url;
    }

    private JsonObject deviceJson(JsonObject device, String host) {
        JsonObject result = device.deepCopy();
        String orgId = refId(device, "sysOrg");
        if (orgId != null) {
            result.add("sysOrg", orgRef(orgId));
        }
        JsonObject classify = find(classifies, "id", classifyIdOf(device));
        if (classify != null) {
            result.add("myEquipmentClassify", classifyJson(classify));
        }
        String[] lists = {"myEquipmentImages", "myEquipmentBluePrint"};
        for (String list : lists) {
            for (JsonElement file : result.getAsJsonArray(list)) {
                JsonObject entry = file.getAsJsonObject();
                entry.addProperty("fileContent", absolute(text(entry, "fileContent"), host));
            }
        }
        return result;
    }

    private static JsonObject listItem(JsonObject device, String host) {
        JsonArray images = device.getAsJsonArray("myEquipmentImages");
        JsonObject item = new JsonObject();
        item.addProperty("id", text(device, "id"));
        item.addProperty("imageUrl", images.size() == 0 ? null
                : absolute(text(images.get(0).getAsJsonObject(), "fileContent"), host));
        item.addProperty("deviceName", text(device, "deviceName"));
        item.addProperty("brand", text(device, "brand"));
        item.addProperty("model", text(device, "model"));
        item.add("maintenanceTimes", device.get("maintenanceTimes"));
        return item;
    }

    private static JsonObject qrResp(boolean addAble, boolean editAble, JsonObject equipment) {
        JsonObject resp = new JsonObject();
        resp.addProperty("addAble", addAble);
        resp.addProperty("editAble", editAble);
        resp.add("myEquipment", equipment);
        return resp;
    }

    /**
     * The logged-in user (account, null when not logged in) may edit a device of the user's own.
     */
    private boolean editAble(JsonObject device, String account) {
        return account != null && isMine(device, orgIdsOf(account));
    }

    synchronized JsonObject queryCode(String code, String host, String account) {
        JsonObject device = find(devices, "code", code);
        if (device != null) {
            return qrResp(false, editAble(device, account), deviceJson(device, host));
        }
        if (!unboundCodes.contains(code)) {
            throw new Refusal(404, "非设备二维码");
        }
        if (account == null) {
            throw new Refusal(404, "该二维码尚未绑定设备");
        }
        JsonObject blank = new JsonObject();
        blank.addProperty("code", code);
        blank.add("myEquipmentImages", new JsonArray());
        blank.add("myEquipmentBluePrint", new JsonArray());
        return qrResp(true, false, blank);
    }

    synchronized JsonArray devicesOfClassify(String classifyId, String host) {
        JsonArray result = new JsonArray();
        for (JsonObject device : devices) {
            if (classifyId.equals(classifyIdOf(device))) {
                result.add(listItem(device, host));
            }
        }
        return result;
    }

    /**
     * The user's devices whose name, keywords, brand or model hold the word (any case).
     */
    synchronized JsonArray search(String account, String word, String classifyId, String host) {
        List<String> mine = orgIdsOf(account);
        String needle = word == null ? "" : word.toLowerCase(Locale.ROOT);
        String[] fields = {"deviceName", "remarks", "brand", "model"};
        JsonArray result = new JsonArray();
        for (JsonObject device : devices) {
            if (!isMine(device, mine) || (classifyId != null && !classifyId.equals(classifyIdOf(device)))) {
                continue;
            }
            for (String field : fields) {
                String value = text(device, field);
                if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                    result.add(listItem(device, host));
                    break;
                }
            }
        }
        return result;
    }

    synchronized JsonObject device(String id, String host, String account) {
        JsonObject device = find(devices, "id", id);
        if (device == null) {
            throw new Refusal(404, "设备不存在");
        }
        return qrResp(false, editAble(device, account), deviceJson(device, host));
    }

    /**
     * Creates a device for a free code (no id) or updates one; absent fields keep their value.
     */
    synchronized JsonObject save(JsonObject request, String host) {
        String id = text(request, "id");
        String orgId = refId(request, "sysOrg");
        String classifyId = refId(request, "myEquipmentClassify");
        JsonObject device;
        if (id == null || id.isEmpty()) {
            String code = text(request, "code");
            if (code == null || !unboundCodes.contains(code)) {
                throw new Refusal(400, "二维码不可用");
            }
            device = new JsonObject();
            device.addProperty("id", "d" + nextId++);
            device.addProperty("code", code);
            device.addProperty("serviceLife", 0);
            device.addProperty("maintenanceTimes", 0);
            device.addProperty("serviceId", 0);
            device.add("myEquipmentImages", new JsonArray());
            device.add("myEquipmentBluePrint", new JsonArray());
            unboundCodes.remove(code);
            devices.add(device);
        } else {
            device = find(devices, "id", id);
            if (device == null) {
                throw new Refusal(404, "设备不存在");
            }
        }
        for (String field : PLAIN_FIELDS) {
            JsonElement value = request.get(field);
            if (value != null && !value.isJsonNull()) {
                device.add(field, value);
            }
        }
        JsonObject area = find(areas, "id", text(request, "cityId"));
        if (area != null) {
            device.addProperty("cityStr", text(area, "province") + text(area, "name"));
        }
        if (orgId != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", orgId);
            device.add("sysOrg", ref);
        }
        if (classifyId != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", classifyId);
            device.add("myEquipmentClassify", ref);
        }
        applyFiles(device.getAsJsonArray("myEquipmentImages"), request.get("myEquipmentImages"));
        applyFiles(device.getAsJsonArray("myEquipmentBluePrint"), request.get("myEquipmentBluePrint"));
        return deviceJson(device, host);
    }

    /**
     * "add" entries are appended with a new id, "delete" entries remove the file with their id.
     */
    private void applyFiles(JsonArray files, JsonElement changes) {
        if (changes == null || !changes.isJsonArray()) {
            return;
        }
        for (JsonElement change : changes.getAsJsonArray()) {
            JsonObject entry = change.getAsJsonObject();
            String status = text(entry, "fileStatus");
            if ("add".equals(status)) {
                JsonObject file = new JsonObject();
                file.addProperty("id", "f" + nextId++);
                file.addProperty("fileContent", relative(text(entry, "fileContent")));
                files.add(file);
            } else if ("delete".equals(status)) {
                String fileId = text(entry, "id");
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (fileId != null && fileId.equals(text(files.get(i).getAsJsonObject(), "id"))) {
                        files.remove(i);
                    }
                }
            }
        }
    }

    // ---- 地区 ----

    synchronized JsonObject area(String name) {
        JsonObject area = find(areas, "name", name);
        if (area == null) {
            throw new Refusal(404, "未找到地区");
        }
        return area.deepCopy();
    }
}
