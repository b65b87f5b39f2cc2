package com.lannelix.rewards;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MPM rewards server, which can't be had here. It answers the app's form posts
 * (field "method") on loopback with EMResultData JSON, keeps devices, balances, history and meter
 * state in memory, seeded from rewards-seed.json, and serves the web survey page.
 */
public class RewardsServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<String, String[]> REQUIRED = new HashMap<String, String[]>();
    static {
        REQUIRED.put("register", new String[] {"version_code"});
        REQUIRED.put("get_form", new String[] {"reward_id"});
        REQUIRED.put("submit", new String[] {"form_json"});
        REQUIRED.put("other_app_eligibility", new String[] {"form_json"});
        REQUIRED.put("redeem", new String[] {"retailer_product_id", "email"});
        REQUIRED.put("request_customer_support", new String[] {"topic_code", "email"});
        REQUIRED.put("log_metric_action", new String[] {"action"});
        REQUIRED.put("log_survey_action", new String[] {"questionnaire_id", "action"});
        REQUIRED.put("log_client_message", new String[] {"message"});
        REQUIRED.put("set_advertising_id", new String[] {"advertising_id"});
        REQUIRED.put("process_facebook_data", new String[] {"facebook_user_id"});
        REQUIRED.put("upload_data", new String[] {"base_64_data"});
    }

    /** One registered device and everything the server knows of it. */
    public static class Device {
        public String id;
        public String token;
        public String androidId;
        public String email;
        public int balance;
        public String activeStatus = "1";
        public boolean meterRunning;
        public long meterCreditedUntil;
        public long lastUpload;
        /** The promoted rewards the device was already told of. */
        public final List<String> promoted = new ArrayList<String>();
        public JsonArray actionItems;
        public final List<JsonObject> history = new ArrayList<JsonObject>();
        /** Every request the device made, oldest first, as method and fields. */
        public final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
        /** Metric records received in uploads, counted per four-letter metric id. */
        public final Map<String, Integer> metricCounts = new HashMap<String, Integer>();
    }

    private final JsonObject seed;
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private HttpServer http;
    private int nextTransId = 1;
    /** How many requests the app posted, answered or refused. */
    public int requests = 0;

    public RewardsServer(String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on loopback, on the given port or a free one (0), and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mpm/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Device> devices() {
        return new ArrayList<Device>(devices.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        if (exchange.getRequestURI().getPath().contains("/survey/")) {
            body = surveyPage(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else {
            String declared = exchange.getRequestHeaders().getFirst("Content-Type");
            String charset = declared != null && declared.contains("charset=") ? declared.replaceFirst(".*charset=\\s*([^;\\s]+).*", "$1") : "UTF-8";
            Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()), charset);
            body = answer(fields).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized JsonObject answer(Map<String, String> f) {
        requests++;
        String method = f.get("method");
        if (method == null || f.get("username") == null) {
            return failure("MISSING_PARAMS", null);
        }
        String[] required = REQUIRED.get(method);
        if (required != null) {
            for (String name : required) {
                if (f.get(name) == null) {
                    return failure("MISSING_PARAMS", null);
                }
            }
        }
        if (method.equals("register")) {
            return register(f);
        }
        Device d = devices.get(f.get("user_device_id"));
        if (d == null || !d.token.equals(f.get("token"))) {
            return failure("INVALID_PARAMS", null);
        }
        d.log.add(f);
        switch (method) {
            case "sync":
                return success(promote(d, syncData(d)));
            case "get_form":
                return getForm(d, f);
            case "submit":
                return submit(d, f);
            case "redeem":
                return redeem(d, f);
            case "log_agent_running":
                creditMeterDays(d);
                d.meterRunning = true;
                d.meterCreditedUntil = System.currentTimeMillis();
                return success(syncData(d));
            case "log_agent_stopped":
                creditMeterDays(d);
                d.meterRunning = false;
                return success(syncData(d));
            case "upload_data":
                return upload(d, f.get("base_64_data"));
            case "debug_app":
                d.activeStatus = "0";
                return success(syncData(d));
            case "other_app_eligibility":
                return otherApps(JsonParser.parseString(f.get("form_json")).getAsJsonObject());
            case "request_customer_support":
            case "log_metric_action":
            case "log_survey_action":
            case "log_client_message":
            case "log_crash":
            case "set_advertising_id":
            case "process_facebook_data":
                return success(new JsonObject());
            default:
                return failure("INVALID_METHOD", null);
        }
    }

    private JsonObject register(Map<String, String> f) {
        if (Integer.parseInt(f.get("version_code")) < seed.get("minVersionCode").getAsInt()) {
            return failure("UPGRADE_REQUIRED", null);
        }
        if (!seed.getAsJsonArray("countries").contains(new Gson().toJsonTree(String.valueOf(f.get("country_code"))))) {
            return failure("INELIGIBLE_CITY", null);
        }
        String androidId = f.get("android_id");
        if (empty(androidId) && empty(f.get("imei"))) {
            return failure("INELIGIBLE_DEVICE", null);
        }
        String key = empty(androidId) ? f.get("imei") : androidId;
        for (Device known : devices.values()) {
            if (key.equals(known.androidId)) {
                known.log.add(f);
                return success(syncData(known));
            }
        }
        Device d = new Device();
        d.id = String.valueOf(1000 + devices.size());
        d.token = UUID.randomUUID().toString();
        d.androidId = key;
        d.actionItems = seed.getAsJsonArray("actionItems").deepCopy();
        d.log.add(f);
        devices.put(d.id, d);
        return success(syncData(d));
    }

    private JsonObject getForm(Device d, Map<String, String> f) {
        JsonObject item = item(d, f.get("reward_id"));
        if (item == null || !item.has("form")) {
            return failure("INELIGIBLE_FOR_REWARD", null);
        }
        if (item.has("facebookRequired") && empty(f.get("facebook_user_id"))) {
            return failure("FORM_FACEBOOK_REQUIRED", null);
        }
        JsonObject form = item.getAsJsonObject("form").deepCopy();
        for (JsonElement e : form.getAsJsonArray("elements")) {
            JsonObject element = e.getAsJsonObject();
            if (element.get("id").getAsString().equals("url")) {
                element.addProperty("value", baseUrl() + "survey/" + item.get("id").getAsString() + "?token=" + d.token);
            }
        }
        JsonObject rewardId = new JsonObject();
        rewardId.addProperty("id", "reward_id");
        rewardId.addProperty("type", "HIDDEN");
        rewardId.addProperty("label", "reward");
        rewardId.add("value", item.get("id"));
        form.getAsJsonArray("elements").add(rewardId);
        return success(form);
    }

    private JsonObject submit(Device d, Map<String, String> f) {
        JsonObject form = JsonParser.parseString(f.get("form_json")).getAsJsonObject();
        JsonObject rewardId = find(form, "reward_id");
        JsonObject item = rewardId == null ? null : item(d, rewardId.get("value").getAsString());
        if (item == null) {
            return failure("INELIGIBLE_FOR_REWARD", null);
        }
        for (JsonElement e : form.getAsJsonArray("elements")) {
            JsonObject element = e.getAsJsonObject();
            boolean mandatory = element.has("flags") && element.getAsJsonArray("flags").contains(new Gson().toJsonTree("MANDATORY"));
            if (mandatory && (!element.has("value") || empty(element.get("value").getAsString()))) {
                form.addProperty("errorMsg", "Missing answer: " + element.get("label").getAsString());
                return failure("FORM_SUBMIT_ERROR", form);
            }
        }
        JsonObject result = form.has("type") && form.get("type").getAsString().equals("WEB_FORM") ? find(form, "result") : null;
        if (result == null || result.get("value").getAsString().equals("1")) {
            int points = item.get("amountInCurrency").getAsInt();
            d.balance += points;
            record(d, "SURVEY", "COMPLETED", points, item.get("id").getAsString(), item.get("shortText").getAsString());
            d.actionItems.remove(item);
        }
        return success(syncData(d));
    }

    private JsonObject redeem(Device d, Map<String, String> f) {
        for (JsonElement r : seed.getAsJsonArray("catalog")) {
            for (JsonElement p : r.getAsJsonObject().getAsJsonArray("retailerProducts")) {
                JsonObject product = p.getAsJsonObject();
                if (!product.get("retailerProductId").getAsString().equals(f.get("retailer_product_id"))) {
                    continue;
                }
                int price = Math.round(product.get("priceInDollars").getAsFloat() * 100);
                if (d.balance < price) {
                    return failure("INSUFFICIENT_BALANCE", null);
                }
                d.balance -= price;
                d.email = f.get("email");
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                record(d, "RETAIL", product.get("status").getAsString(), -price, product.get("retailerProductId").getAsString(),
                        "$" + product.get("denominationInDollars").getAsString() + " " + r.getAsJsonObject().get("retailerName").getAsString()
                        + " code " + code + " sent to " + d.email);
                return success(syncData(d));
            }
        }
        return failure("METER_REDEEM_FAILED", null);
    }

    /** The seed's other apps that take every answer they name; NO_OTHER_APPS when none does. */
    private JsonObject otherApps(JsonObject form) {
        JsonArray apps = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("otherApps")) {
            JsonObject app = e.getAsJsonObject();
            boolean takes = true;
            for (Map.Entry<String, JsonElement> rule : app.getAsJsonObject("takes").entrySet()) {
                JsonObject answer = find(form, rule.getKey());
                takes &= answer != null && answer.has("value") && rule.getValue().getAsJsonArray().contains(answer.get("value"));
            }
            if (takes) {
                JsonObject offered = new JsonObject();
                offered.add("appName", app.get("appName"));
                offered.add("packageName", app.get("packageName"));
                apps.add(offered);
            }
        }
        return apps.size() == 0 ? failure("NO_OTHER_APPS", null) : success(apps);
    }

    private JsonObject upload(Device d, String base64) {
        ByteBuffer records = ByteBuffer.wrap(Base64.getDecoder().decode(base64));
        while (records.remaining() >= 8) {
            byte[] id = new byte[4];
            records.get(id);
            int length = records.getInt();
            records.position(records.position() + length);
            String name = new String(id, StandardCharsets.US_ASCII);
            Integer count = d.metricCounts.get(name);
            d.metricCounts.put(name, count == null ? 1 : count + 1);
        }
        d.lastUpload = System.currentTimeMillis();
        return success(syncData(d));
    }

    private void creditMeterDays(Device d) {
        if (d.meterRunning) {
            long days = (System.currentTimeMillis() - d.meterCreditedUntil) / DAY;
            if (days > 0) {
                int points = (int) days * seed.get("currencyPerDay").getAsInt();
                d.balance += points;
                d.meterCreditedUntil += days * DAY;
                record(d, "METER", "COMPLETED", points, null, days + " meter days");
            }
        }
    }

    private JsonObject syncData(Device d) {
        creditMeterDays(d);
        JsonObject data = new JsonObject();
        data.addProperty("userDeviceId", d.id);
        data.addProperty("token", d.token);
        data.addProperty("email", d.email);
        data.addProperty("activeStatus", d.activeStatus);
        data.addProperty("triggerUpload", d.meterRunning && System.currentTimeMillis() - d.lastUpload > DAY ? "1" : "0");
        data.addProperty("balanceInCurrency", String.valueOf(d.balance));
        data.add("currencyPerDay", seed.get("currencyPerDay"));
        data.add("currencyPerSurvey", seed.get("currencyPerSurvey"));
        data.add("catalog", seed.get("catalog"));
        data.add("actionItems", d.actionItems);
        JsonArray history = new JsonArray();
        for (int i = d.history.size() - 1; i >= 0; i--) {
            history.add(d.history.get(i));
        }
        data.add("history", history);
        return data;
    }

    /** Points the device to the first promoted reward it still has and wasn't told of yet. */
    private static JsonObject promote(Device d, JsonObject data) {
        for (JsonElement e : d.actionItems) {
            JsonObject item = e.getAsJsonObject();
            String id = item.get("id").getAsString();
            if (item.has("promote") && !d.promoted.contains(id)) {
                d.promoted.add(id);
                JsonObject show = new JsonObject();
                show.addProperty("rewardId", id);
                show.addProperty("messageHtml", "New reward: " + item.get("shortText").getAsString());
                data.add("showRewardData", show);
                break;
            }
        }
        return data;
    }

    private void record(Device d, String type, String status, int amount, String xrefId, String details) {
        JsonObject t = new JsonObject();
        t.addProperty("transId", String.valueOf(nextTransId++));
        t.addProperty("transDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
        t.addProperty("transTypeName", type);
        t.addProperty("transStatusTypeName", status);
        t.addProperty("amountInCurrency", String.valueOf(amount));
        t.addProperty("xrefId", xrefId);
        t.addProperty("detailsDisplay", details);
        d.history.add(t);
    }

    private String surveyPage(String path, String query) {
        String itemId = path.substring(path.lastIndexOf('/') + 1);
        String token = query == null ? "" : query.replaceFirst("^token=", "");
        String contentId = "";
        for (JsonElement e : seed.getAsJsonArray("actionItems")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("id").getAsString().equals(itemId) && item.has("form")) {
                contentId = find(item.getAsJsonObject("form"), "content_id").get("value").getAsString();
            }
        }
        return "<html><body><h1>Web survey</h1><p>Do you like the app?</p>"
                + "<button onclick=\"Android.surveyResult('COMPLETE', '" + contentId + "', '" + token + "')\">Yes</button>"
                + "<button onclick=\"Android.surveyResult('INCOMPLETE', '" + contentId + "', '" + token + "')\">Later</button>"
                + "</body></html>";
    }

    private static JsonObject item(Device d, String id) {
        for (JsonElement e : d.actionItems) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonObject form, String id) {
        for (JsonElement e : form.getAsJsonArray("elements")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject success(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        r.addProperty("message", "OK");
        r.add("data", data);
        return r;
    }

    private static JsonObject failure(String code, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        r.addProperty("message", code);
        r.add("data", data);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body, String charset) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return fields;
    }

    /** Runs the server alone: java RewardsServer [port]. */
    public static void main(String[] args) throws IOException {
        RewardsServer server = new RewardsServer("stubs/server/rewards-seed.json");
        System.out.println("rewards server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
