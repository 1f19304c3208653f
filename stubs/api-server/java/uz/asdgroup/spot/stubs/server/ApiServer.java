package uz.asdgroup.spot.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP API on 127.0.0.1, started in-process by tests ({@link #start()})
 * or from {@link #main}. Users, SMS codes, tokens, stores, requests, responses, offers and
 * uploaded images live in memory; options, config and info pages come from the data folder
 * (system property spot.api.data, default stubs/api-server/data). The SMS gateway is its log.
 */
public class ApiServer implements HttpHandler {
    /** Codes of the 400 error body; the app shows a text for each. */
    public static final int CODE_FIELDS = 6, CODE_PHONE = 8, CODE_SMS_WRONG = 9, CODE_SMS_NONE = 10,
            CODE_REGISTRATION = 11, CODE_REGISTERED = 12, CODE_REQUEST_CLOSED = 14, CODE_REJECTED = 15,
            CODE_OFFER_STATE = 16, CODE_NO_MONEY = 17;
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern PHONE = Pattern.compile("\\+998\\d{9}");
    private static final long HOUR = 3600000L;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path dataDir;
    private final JsonObject options;
    private final JsonObject config;
    private final Map<Integer, Integer> categoryParents = new HashMap<>();
    private final Map<Integer, Integer> locationParents = new HashMap<>();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private int seq;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> registrations = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<Integer, Store> stores = new TreeMap<>();
    private final Map<Integer, Req> requests = new TreeMap<>();
    private final Map<Integer, Entry> entries = new TreeMap<>();
    private final Map<Integer, Resp> responses = new TreeMap<>();
    private final Map<Integer, Offer> offers = new TreeMap<>();
    private final Map<Integer, Image> images = new TreeMap<>();

    static class User {
        int id;
        String phone, name, email, language = "ru", deviceToken, platform, appVersion;
        double balance;
        int bonuses;
    }

    static class Store {
        int id, ownerId, locationId;
        String name, address;
        boolean cash, debitCard, bankClearing;
        List<String> phones = new ArrayList<>();
        List<Integer> categoryIds = new ArrayList<>();
    }

    static class Req {
        int id, ownerId, categoryId, locationId, ttl;
        String description, state = "active";
        boolean cash, debitCard, bankClearing;
        int imageId;
        long createdAt;
    }

    /** A buyer's request as one store sees it. */
    static class Entry {
        int id, storeId, requestId;
        boolean read, rejected, reported;
    }

    static class Resp {
        int id, requestId, storeId, imageId;
        String description, price;
        long createdAt;
    }

    static class Offer {
        int id, storeId, categoryId, ttl, views, imageId;
        String title, description, url, state = "active";
        long createdAt, publishedAt, expiredAt;
    }

    static class Image {
        byte[] bytes;
        String type;
        int width, height;
    }

    static class Part {
        String name, type;
        byte[] data;
    }

    static class Answer {
        int status;
        String type;
        byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a route to answer with an error status and body. */
    static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        ApiError(int status, int code, String message, Map<String, List<String>> fields) {
            super(message);
            this.status = status;
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            if (status == 400) {
                JsonObject f = new JsonObject();
                if (fields != null) {
                    for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                        JsonArray list = new JsonArray();
                        for (String text : e.getValue()) list.add(text);
                        f.add(e.getKey(), list);
                    }
                }
                error.add("fields", f);
            }
            body.add("error", error);
        }
    }

    /** Collects field errors and throws them as one 400 (code 6). */
    static class Form {
        final Map<String, List<String>> fields = new LinkedHashMap<>();

        Form check(boolean bad, String field, String message) {
            if (bad) {
                if (!fields.containsKey(field)) fields.put(field, new ArrayList<String>());
                fields.get(field).add(message);
            }
            return this;
        }

        void done() {
            if (!fields.isEmpty()) throw new ApiError(400, CODE_FIELDS, "Invalid data", fields);
        }
    }

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        options = JsonParser.parseString(read("options.json")).getAsJsonObject();
        config = JsonParser.parseString(read("mobile_app.json")).getAsJsonObject();
        JsonObject components = options.getAsJsonObject("components");
        walk(components.getAsJsonObject("categories").getAsJsonArray("trees"), 0, categoryParents);
        walk(components.getAsJsonObject("locations").getAsJsonArray("trees"), 0, locationParents);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a fresh server on a free port. */
    public static ApiServer start() throws IOException {
        return start(0);
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, Paths.get(System.getProperty("spot.api.data", "stubs/api-server/data")));
    }

    /** Starts the server on the port given as the first argument (default: any free port). */
    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private String root() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for the system property spot.api.url, e.g. http://127.0.0.1:PORT/api/. */
    public String baseUrl() {
        return root() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the phone (+998 and 9 digits), or null. */
    public synchronized String lastSmsCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Adds money and bonuses to the account of the user with this phone. */
    public synchronized void credit(String phone, double balance, int bonuses) {
        User user = userByPhone(phone);
        if (user == null) throw new IllegalArgumentException("No user with phone " + phone);
        user.balance += balance;
        user.bonuses += bonuses;
    }

    /** The device token last sent with PATCH me by the user with this phone, or null. */
    public synchronized String deviceToken(String phone) {
        User user = userByPhone(phone);
        return user == null ? null : user.deviceToken;
    }

    /** Forgets every user, token, code, store, request, response, offer and image. */
    public synchronized void reset() {
        seq = 0;
        for (Map<?, ?> map : new Map<?, ?>[] {users, tokens, registrations, pendingCodes, sentCodes,
                stores, requests, entries, responses, offers, images}) {
            map.clear();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) method = override.toUpperCase(Locale.ROOT);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                answer = route(method, exchange.getRequestURI().getPath(), query, exchange.getRequestHeaders(), body);
            }
        } catch (ApiError e) {
            answer = new Answer(e.status, JSON, gson.toJson(e.body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, JSON, gson.toJson(new ApiError(500, 500, String.valueOf(e), null).body)
                    .getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.body == null) {
            exchange.sendResponseHeaders(answer.status, -1);
        } else {
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Answer route(String method, String path, Map<String, String> query, Headers headers, byte[] body)
            throws IOException {
        if ("GET".equals(method) && path.startsWith("/media/")) return image(path.substring(7));
        if (!path.startsWith("/api/")) throw notFound();
        String r = path.substring(5);
        if ("GET".equals(method) && r.startsWith("info/") && r.matches("info/\\w+")) {
            Path page = dataDir.resolve("info").resolve(r.substring(5) + ".html");
            if (!Files.isRegularFile(page)) throw notFound();
            return new Answer(200, "text/html; charset=utf-8", Files.readAllBytes(page));
        }
        Matcher number = Pattern.compile("/(\\d+)(?=/|$)").matcher(r);
        int id = number.find() ? Integer.parseInt(number.group(1)) : 0;
        String key = method + " " + r.replaceAll("/\\d+(?=/|$)", "/#");
        switch (key) {
            case "POST identification/send_sms_code":
                return ok(sendSmsCode(json(body)));
            case "POST identification/apply_sms_code":
                return ok(applySmsCode(json(body)));
            case "POST identification/register":
                return ok(register(json(body)));
            case "GET options":
                return ok(options);
            case "GET configuration/android/mobile_app.json":
                return ok(config);
            case "GET me":
                return ok(userJson(me(headers)));
            case "PATCH me":
                return ok(patchMe(me(headers), json(body)));
            case "DELETE me":
                deleteUser(me(headers));
                return new Answer(204, JSON, null);
            case "GET me/store": {
                // a user without a store yet gets a success that carries no store
                Store store = storeOf(me(headers));
                return store == null ? new Answer(200, JSON, "null".getBytes(StandardCharsets.UTF_8)) : ok(storeJson(store));
            }
            case "PUT me/store":
                return ok(putStore(me(headers), json(body)));
            case "GET me/requests":
                return ok(myRequests(me(headers), query));
            case "POST me/requests":
                return ok(addRequest(me(headers), multipart(headers, body)));
            case "GET me/requests/#":
                return ok(requestJson(myRequest(me(headers), id)));
            case "PATCH me/requests/#":
                return ok(closeRequest(myRequest(me(headers), id), json(body)));
            case "GET me/requests/#/responses":
                return ok(responsesJson(myRequest(me(headers), id).id, 0));
            case "GET me/store/requests":
                return ok(storeRequests(myStore(me(headers)), query));
            case "GET me/store/requests/#":
                return ok(entryJson(myEntry(me(headers), id)));
            case "PATCH me/store/requests/#":
                return ok(patchEntry(myEntry(me(headers), id), json(body)));
            case "POST me/store/requests/#/report": {
                Entry entry = myEntry(me(headers), id);
                entry.reported = true;
                return ok(entryJson(entry));
            }
            case "GET me/store/requests/#/responses": {
                Entry entry = myEntry(me(headers), id);
                return ok(responsesJson(entry.requestId, entry.storeId));
            }
            case "POST me/store/requests/#/responses":
                return ok(addResponse(myEntry(me(headers), id), multipart(headers, body)));
            case "GET offers":
                return ok(offersJson(publicOffers(query.get("category_id")), query));
            case "GET offers/#":
                return ok(viewOffer(headers, id));
            case "GET me/offers":
                return ok(offersJson(storeOffers(myStore(me(headers))), query));
            case "POST me/offers":
                return ok(addOffer(me(headers), multipart(headers, body)));
            case "GET me/offers/#":
                return ok(offerJson(myOffer(me(headers), id)));
            case "PATCH me/offers/#":
                return ok(disableOffer(myOffer(me(headers), id), json(body)));
            case "POST me/offers/#/prolongation":
                return ok(prolong(me(headers), myOffer(me(headers), id), json(body)));
            default:
                throw notFound();
        }
    }

    // region identification and user

    private JsonObject sendSmsCode(JsonObject body) {
        String phone = phone(body);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("[api-server] SMS to " + phone + ": " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("phone_number", phone);
        return answer;
    }

    private JsonObject applySmsCode(JsonObject body) {
        String phone = phone(body);
        String code = pendingCodes.get(phone);
        if (code == null) throw new ApiError(400, CODE_SMS_NONE, "No code was sent to this number", null);
        if (!code.equals(str(body, "sms_code"))) throw new ApiError(400, CODE_SMS_WRONG, "Wrong code", null);
        pendingCodes.remove(phone);
        User user = userByPhone(phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_exists", user != null);
        if (user != null) {
            answer.addProperty("auth_token", newToken(user));
            answer.add("user", userJson(user));
        } else {
            String token = token();
            registrations.put(token, phone);
            answer.addProperty("registration_token", token);
        }
        return answer;
    }

    private JsonObject register(JsonObject body) {
        String phone = registrations.get(str(body, "registration_token"));
        if (phone == null) throw new ApiError(400, CODE_REGISTRATION, "Unknown registration token", null);
        if (userByPhone(phone) != null) throw new ApiError(400, CODE_REGISTERED, "The number is registered", null);
        JsonObject fields = body.has("user") && body.get("user").isJsonObject()
                ? body.getAsJsonObject("user") : new JsonObject();
        String name = str(fields, "name");
        new Form().check(name == null || name.trim().isEmpty(), "name", "Enter a name").done();
        User user = new User();
        user.id = ++seq;
        user.phone = phone;
        user.name = name;
        updateUser(user, fields);
        users.put(user.id, user);
        registrations.remove(str(body, "registration_token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", newToken(user));
        answer.add("user", userJson(user));
        return answer;
    }

    private JsonObject patchMe(User user, JsonObject body) {
        String name = str(body, "name");
        String email = str(body, "email");
        String language = str(body, "language");
        new Form().check(body.has("name") && (name == null || name.trim().isEmpty()), "name", "Enter a name")
                .check(email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"),
                        "email", "Invalid e-mail")
                .check(language != null && !language.matches("ru|uz"), "language", "Unknown language")
                .done();
        if (body.has("name")) user.name = name;
        if (body.has("email")) user.email = email == null || email.isEmpty() ? null : email;
        updateUser(user, body);
        return userJson(user);
    }

    private void updateUser(User user, JsonObject body) {
        if (str(body, "language") != null) user.language = str(body, "language");
        if (str(body, "device_token") != null) user.deviceToken = str(body, "device_token");
        if (str(body, "mobile_platform") != null) user.platform = str(body, "mobile_platform");
        if (str(body, "mobile_app_version") != null) user.appVersion = str(body, "mobile_app_version");
    }

    /** Removes the user with their tokens, requests and store, and what hangs on them. */
    private void deleteUser(User user) {
        tokens.values().removeIf(userId -> userId == user.id);
        for (Req req : new ArrayList<>(requests.values())) {
            if (req.ownerId == user.id) {
                requests.remove(req.id);
                entries.values().removeIf(e -> e.requestId == req.id);
                responses.values().removeIf(r -> r.requestId == req.id);
            }
        }
        Store store = storeOf(user);
        if (store != null) {
            stores.remove(store.id);
            entries.values().removeIf(e -> e.storeId == store.id);
            responses.values().removeIf(r -> r.storeId == store.id);
            offers.values().removeIf(o -> o.storeId == store.id);
        }
        users.remove(user.id);
    }

    /** The user of the header "Authorization: Spot token", or null. */
    private User user(Headers headers) {
        String auth = headers.getFirst("Authorization");
        Integer userId = auth != null && auth.startsWith("Spot ") ? tokens.get(auth.substring(5).trim()) : null;
        return userId == null ? null : users.get(userId);
    }

    private User me(Headers headers) {
        User user = user(headers);
        if (user == null) throw new ApiError(401, 401, "Unauthorized", null);
        return user;
    }

    private String phone(JsonObject body) {
        String phone = str(body, "phone_number");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            Map<String, List<String>> fields = new HashMap<>();
            fields.put("phone_number", Collections.singletonList("Invalid phone number"));
            throw new ApiError(400, CODE_PHONE, "Invalid phone number", fields);
        }
        return phone;
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) if (user.phone.equals(phone)) return user;
        return null;
    }

    private String newToken(User user) {
        String token = token();
        tokens.put(token, user.id);
        return token;
    }

    private String token() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) token.append(Integer.toHexString(random.nextInt(16)));
        return token.toString();
    }

    // endregion

    // region store and buyers' requests

    private Store storeOf(User user) {
        for (Store store : stores.values()) if (store.ownerId == user.id) return store;
        return null;
    }

    private Store myStore(User user) {
        Store store = storeOf(user);
        if (store == null) throw new ApiError(404, 404, "The user has no store", null);
        return store;
    }

    private JsonObject putStore(User user, JsonObject body) {
        String name = str(body, "name");
        int locationId = num(body, "location_id");
        List<Integer> categoryIds = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        boolean knownCategories = true, validPhones = true;
        if (body.has("category_ids") && body.get("category_ids").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("category_ids")) {
                categoryIds.add(e.getAsInt());
                knownCategories &= categoryParents.containsKey(e.getAsInt());
            }
        }
        if (body.has("phone_numbers") && body.get("phone_numbers").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("phone_numbers")) {
                phones.add(e.getAsString());
                validPhones &= PHONE.matcher(e.getAsString()).matches();
            }
        }
        new Form().check(name == null || name.trim().isEmpty(), "name", "Enter the store name")
                .check(!locationParents.containsKey(locationId), "location_id", "Choose a location")
                .check(categoryIds.isEmpty() || !knownCategories, "category_ids", "Choose categories")
                .check(phones.isEmpty() || !validPhones, "phone_numbers", "Invalid phone number")
                .done();
        Store store = storeOf(user);
        if (store == null) {
            store = new Store();
            store.id = ++seq;
            store.ownerId = user.id;
            stores.put(store.id, store);
        }
        store.name = name;
        store.address = str(body, "address");
        store.locationId = locationId;
        store.categoryIds = categoryIds;
        store.phones = phones;
        store.cash = bool(body, "accept_cash");
        store.debitCard = bool(body, "accept_debit_card");
        store.bankClearing = bool(body, "accept_bank_clearing");
        return storeJson(store);
    }

    private JsonObject addRequest(User user, Map<String, Part> parts) {
        JsonObject body = jsonPart(parts, "request");
        String description = str(body, "description");
        int[] length = rule("new_request", 8, 160);
        int categoryId = num(body, "category_id");
        int ttl = num(body, "ttl");
        new Form().check(!categoryParents.containsKey(categoryId), "category_id", "Choose a category")
                .check(!locationParents.containsKey(num(body, "location_id")), "location_id", "Choose a location")
                .check(description == null || description.length() < length[0] || description.length() > length[1],
                        "description", "The description must be " + length[0] + " to " + length[1] + " characters")
                .check(ttlChoice("requests", ttl) == null, "ttl", "Choose a term")
                .check(!bool(body, "cash") && !bool(body, "debit_card") && !bool(body, "bank_clearing"),
                        "payment", "Choose a payment kind")
                .done();
        Req req = new Req();
        req.id = ++seq;
        req.ownerId = user.id;
        req.categoryId = categoryId;
        req.locationId = num(body, "location_id");
        req.description = description;
        req.ttl = ttl;
        req.cash = bool(body, "cash");
        req.debitCard = bool(body, "debit_card");
        req.bankClearing = bool(body, "bank_clearing");
        req.imageId = saveImage(parts.get("image"));
        req.createdAt = System.currentTimeMillis();
        requests.put(req.id, req);
        // The request reaches every other store whose categories hold its category.
        for (Store store : stores.values()) {
            boolean match = false;
            for (int storeCategory : store.categoryIds) match |= isUnder(categoryId, storeCategory);
            if (match && store.ownerId != user.id) {
                Entry entry = new Entry();
                entry.id = ++seq;
                entry.storeId = store.id;
                entry.requestId = req.id;
                entries.put(entry.id, entry);
            }
        }
        return requestJson(req);
    }

    private JsonObject myRequests(User user, Map<String, String> query) {
        List<JsonElement> list = new ArrayList<>();
        for (Req req : requests.values()) if (req.ownerId == user.id) list.add(0, requestJson(req));
        return page("requests", list, query);
    }

    private Req myRequest(User user, int id) {
        Req req = requests.get(id);
        if (req == null || req.ownerId != user.id) throw notFound();
        return req;
    }

    private JsonObject closeRequest(Req req, JsonObject body) {
        new Form().check(!"disabled".equals(str(body, "state")), "state", "Only disabled can be set").done();
        if (!"active".equals(state(req))) throw new ApiError(400, CODE_REQUEST_CLOSED, "The request is closed", null);
        req.state = "disabled";
        return requestJson(req);
    }

    /** Requests that reached the store, ids below until (if given), newest first. */
    private JsonObject storeRequests(Store store, Map<String, String> query) {
        int until = intQuery(query, "until", 0);
        List<JsonElement> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (entry.storeId == store.id && (until <= 0 || entry.id < until)) list.add(0, entryJson(entry));
        }
        return page("requests", list, query);
    }

    private Entry myEntry(User user, int id) {
        Store store = myStore(user);
        Entry entry = entries.get(id);
        if (entry == null || entry.storeId != store.id) throw notFound();
        return entry;
    }

    private JsonObject patchEntry(Entry entry, JsonObject body) {
        if (body.has("read")) entry.read = bool(body, "read");
        if (body.has("rejected")) entry.rejected = bool(body, "rejected");
        return entryJson(entry);
    }

    private JsonObject addResponse(Entry entry, Map<String, Part> parts) {
        JsonObject body = jsonPart(parts, "response");
        Req req = requests.get(entry.requestId);
        if (!"active".equals(state(req))) throw new ApiError(400, CODE_REQUEST_CLOSED, "The request is closed", null);
        if (entry.rejected) throw new ApiError(400, CODE_REJECTED, "The store rejected this request", null);
        String description = str(body, "description");
        int[] length = rule("response", 2, 320);
        new Form().check(description == null || description.length() < length[0] || description.length() > length[1],
                "description", "The description must be " + length[0] + " to " + length[1] + " characters").done();
        Resp resp = new Resp();
        resp.id = ++seq;
        resp.requestId = req.id;
        resp.storeId = entry.storeId;
        resp.description = description;
        resp.price = str(body, "price");
        resp.imageId = saveImage(parts.get("image"));
        resp.createdAt = System.currentTimeMillis();
        responses.put(resp.id, resp);
        entry.read = true;
        return responseJson(resp);
    }

    /** Responses to a request, oldest first; only one store's when storeId is above 0. */
    private JsonObject responsesJson(int requestId, int storeId) {
        JsonArray list = new JsonArray();
        for (Resp resp : responses.values()) {
            if (resp.requestId == requestId && (storeId <= 0 || resp.storeId == storeId)) list.add(responseJson(resp));
        }
        JsonObject answer = new JsonObject();
        answer.add("responses", list);
        return answer;
    }

    /** "expired" once the request's ttl (hours) has run out while it was active. */
    private String state(Req req) {
        return "active".equals(req.state) && System.currentTimeMillis() >= req.createdAt + req.ttl * HOUR
                ? "expired" : req.state;
    }

    // endregion

    // region offers

    private List<Offer> publicOffers(String categoryId) {
        int category = categoryId == null ? 0 : Integer.parseInt(categoryId);
        List<Offer> list = new ArrayList<>();
        for (Offer offer : offers.values()) {
            if ("active".equals(state(offer)) && (category <= 0 || isUnder(offer.categoryId, category))) list.add(0, offer);
        }
        return list;
    }

    private List<Offer> storeOffers(Store store) {
        List<Offer> list = new ArrayList<>();
        for (Offer offer : offers.values()) if (offer.storeId == store.id) list.add(0, offer);
        return list;
    }

    private JsonObject offersJson(List<Offer> list, Map<String, String> query) {
        List<JsonElement> items = new ArrayList<>();
        for (Offer offer : list) items.add(offerJson(offer));
        return page("offers", items, query);
    }

    /** An active offer for anyone (counted as a view unless its owner looks), any state for its owner. */
    private JsonObject viewOffer(Headers headers, int id) {
        Offer offer = offers.get(id);
        if (offer == null) throw notFound();
        User user = user(headers);
        boolean owner = user != null && stores.get(offer.storeId).ownerId == user.id;
        if (!owner && !"active".equals(state(offer))) throw notFound();
        if (!owner) offer.views++;
        return offerJson(offer);
    }

    private Offer myOffer(User user, int id) {
        Offer offer = offers.get(id);
        if (offer == null || offer.storeId != myStore(user).id) throw notFound();
        return offer;
    }

    private JsonObject addOffer(User user, Map<String, Part> parts) {
        Store store = myStore(user);
        JsonObject body = jsonPart(parts, "offer");
        String title = str(body, "title");
        String description = str(body, "description");
        String url = str(body, "url");
        JsonObject choice = ttlChoice("offers", num(body, "ttl"));
        new Form().check(title == null || title.length() < 6 || title.length() > 64, "title",
                        "The title must be 6 to 64 characters")
                .check(description == null || description.length() < 32 || description.length() > 1024,
                        "description", "The description must be 32 to 1024 characters")
                .check(url != null && !url.isEmpty() && !url.matches("https?://\\S+\\.\\S+"), "url", "Invalid link")
                .check(!categoryParents.containsKey(num(body, "category_id")), "category_id", "Choose a category")
                .check(choice == null, "ttl", "Choose a term")
                .done();
        charge(user, choice);
        Offer offer = new Offer();
        offer.id = ++seq;
        offer.storeId = store.id;
        offer.categoryId = num(body, "category_id");
        offer.title = title;
        offer.description = description;
        offer.url = url == null || url.isEmpty() ? null : url;
        offer.ttl = num(body, "ttl");
        offer.createdAt = offer.publishedAt = System.currentTimeMillis();
        offer.expiredAt = offer.publishedAt + offer.ttl * HOUR;
        offer.imageId = saveImage(parts.get("image"));
        offers.put(offer.id, offer);
        return offerJson(offer);
    }

    private JsonObject disableOffer(Offer offer, JsonObject body) {
        new Form().check(!"disabled".equals(str(body, "state")), "state", "Only disabled can be set").done();
        if (!"active".equals(state(offer))) throw new ApiError(400, CODE_OFFER_STATE, "The offer is not active", null);
        offer.state = "disabled";
        return offerJson(offer);
    }

    private JsonObject prolong(User user, Offer offer, JsonObject body) {
        JsonObject choice = ttlChoice("offers", num(body, "ttl"));
        new Form().check(choice == null, "ttl", "Choose a term").done();
        if (!"active".equals(state(offer))) throw new ApiError(400, CODE_OFFER_STATE, "The offer is not active", null);
        charge(user, choice);
        offer.ttl = num(body, "ttl");
        offer.expiredAt += offer.ttl * HOUR;
        return offerJson(offer);
    }

    /** Pays the choice's price in bonuses if they cover it, else from the balance at the bonus rate. */
    private void charge(User user, JsonObject choice) {
        int price = choice.get("price").getAsInt();
        int rate = options.getAsJsonObject("components").getAsJsonObject("payment_rates").get("bonus").getAsInt();
        if (price <= 0) return;
        if (user.bonuses >= price) {
            user.bonuses -= price;
        } else if (user.balance >= (double) price * rate) {
            user.balance -= (double) price * rate;
        } else {
            throw new ApiError(400, CODE_NO_MONEY, "Not enough money", null);
        }
    }

    private String state(Offer offer) {
        return "active".equals(offer.state) && System.currentTimeMillis() >= offer.expiredAt ? "expired" : offer.state;
    }

    // endregion

    // region JSON of the models

    private JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("phone_number", user.phone);
        o.addProperty("language", user.language);
        o.addProperty("email", user.email);
        o.addProperty("has_store", storeOf(user) != null);
        o.addProperty("balance", user.balance);
        o.addProperty("bonuses", user.bonuses);
        return o;
    }

    private JsonObject storeJson(Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("id", store.id);
        o.addProperty("name", store.name);
        o.addProperty("address", store.address);
        o.addProperty("location_id", store.locationId);
        o.add("phone_numbers", gson.toJsonTree(store.phones));
        o.addProperty("accept_cash", store.cash);
        o.addProperty("accept_debit_card", store.debitCard);
        o.addProperty("accept_bank_clearing", store.bankClearing);
        o.add("category_ids", gson.toJsonTree(store.categoryIds));
        return o;
    }

    private JsonObject requestJson(Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", req.id);
        o.addProperty("state", state(req));
        o.addProperty("category_id", req.categoryId);
        o.addProperty("location_id", req.locationId);
        o.addProperty("created_at", date(req.createdAt));
        o.addProperty("description", req.description);
        o.addProperty("image", imageUrl(req.imageId));
        o.addProperty("cash", req.cash);
        o.addProperty("debit_card", req.debitCard);
        o.addProperty("bank_clearing", req.bankClearing);
        int count = 0;
        for (Resp resp : responses.values()) if (resp.requestId == req.id) count++;
        o.addProperty("total_responses", count);
        long left = req.createdAt + req.ttl * HOUR - System.currentTimeMillis();
        o.addProperty("remaining_time", "active".equals(state(req)) ? Math.max(0, left / 1000) : 0);
        o.addProperty("ttl", req.ttl);
        return o;
    }

    private JsonObject entryJson(Entry entry) {
        JsonObject o = new JsonObject();
        o.addProperty("id", entry.id);
        o.addProperty("read", entry.read);
        o.addProperty("rejected", entry.rejected);
        int count = 0;
        for (Resp resp : responses.values()) {
            if (resp.requestId == entry.requestId && resp.storeId == entry.storeId) count++;
        }
        o.addProperty("total_responses", count);
        o.add("request", requestJson(requests.get(entry.requestId)));
        return o;
    }

    private JsonObject responseJson(Resp resp) {
        Store store = stores.get(resp.storeId);
        User owner = users.get(store.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("id", resp.id);
        o.addProperty("created_at", date(resp.createdAt));
        o.addProperty("price", resp.price);
        o.addProperty("description", resp.description);
        o.addProperty("image", imageUrl(resp.imageId));
        JsonObject s = storeJson(store);
        JsonObject ownerJson = new JsonObject();
        ownerJson.addProperty("id", owner.id);
        ownerJson.addProperty("name", owner.name);
        ownerJson.addProperty("email", owner.email);
        ownerJson.addProperty("phone_number", owner.phone);
        s.add("owner", ownerJson);
        o.add("store", s);
        return o;
    }

    private JsonObject offerJson(Offer offer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", offer.id);
        o.addProperty("title", offer.title);
        o.addProperty("description", offer.description);
        o.addProperty("category_id", offer.categoryId);
        o.addProperty("url", offer.url);
        o.addProperty("ttl", offer.ttl);
        o.addProperty("state", state(offer));
        o.addProperty("total_views", offer.views);
        o.addProperty("created_at", date(offer.createdAt));
        o.addProperty("published_at", date(offer.publishedAt));
        o.addProperty("expired_at", date(offer.expiredAt));
        Image image = images.get(offer.imageId);
        if (image != null) {
            JsonObject size = new JsonObject();
            size.addProperty("width", image.width);
            size.addProperty("height", image.height);
            size.addProperty("url", imageUrl(offer.imageId));
            JsonObject imageJson = new JsonObject();
            imageJson.add("medium", size);
            imageJson.add("small", size);
            o.add("image", imageJson);
        }
        o.add("store", storeJson(stores.get(offer.storeId)));
        return o;
    }

    /** One page of a newest-first list by limit (default 20) and offset, with the next flag. */
    private JsonObject page(String name, List<JsonElement> items, Map<String, String> query) {
        int limit = intQuery(query, "limit", 20);
        int offset = Math.min(intQuery(query, "offset", 0), items.size());
        int end = Math.min(items.size(), offset + Math.max(limit, 0));
        JsonArray list = new JsonArray();
        for (JsonElement item : items.subList(offset, end)) list.add(item);
        JsonObject o = new JsonObject();
        o.add(name, list);
        o.addProperty("next", end < items.size());
        return o;
    }

    // endregion

    // region data, images, parsing

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void walk(JsonArray trees, int parentId, Map<Integer, Integer> parents) {
        for (JsonElement node : trees) {
            int id = node.getAsJsonObject().get("id").getAsInt();
            parents.put(id, parentId);
            if (node.getAsJsonObject().has("children")) walk(node.getAsJsonObject().getAsJsonArray("children"), id, parents);
        }
    }

    /** True when the category is the given one or lies below it. */
    private boolean isUnder(int categoryId, int ancestorId) {
        for (Integer id = categoryId; id != null && id > 0; id = categoryParents.get(id)) {
            if (id == ancestorId) return true;
        }
        return false;
    }

    private JsonObject ttlChoice(String kind, int value) {
        JsonArray choices = options.getAsJsonObject("resources").getAsJsonObject(kind).getAsJsonObject("fields")
                .getAsJsonObject("ttl").getAsJsonArray("choices");
        for (JsonElement choice : choices) {
            if (choice.getAsJsonObject().get("value").getAsInt() == value) return choice.getAsJsonObject();
        }
        return null;
    }

    /** [min, max] description length from the config's rules, or the given fallbacks. */
    private int[] rule(String name, int min, int max) {
        try {
            JsonArray length = config.getAsJsonObject("rules").getAsJsonObject(name).getAsJsonArray("description_length");
            return new int[] {length.get(0).getAsInt(), length.get(1).getAsInt()};
        } catch (RuntimeException e) {
            return new int[] {min, max};
        }
    }

    /** Keeps an uploaded picture; its id, or 0 when there is none. */
    private int saveImage(Part part) {
        if (part == null || part.data.length == 0) return 0;
        Image image = new Image();
        image.bytes = part.data;
        image.type = part.type == null ? "image/jpeg" : part.type;
        try {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(part.data));
            if (decoded != null) {
                image.width = decoded.getWidth();
                image.height = decoded.getHeight();
            }
        } catch (Throwable ignored) {
            // not a picture ImageIO knows: served without a size
        }
        int id = ++seq;
        images.put(id, image);
        return id;
    }

    /** The absolute URL the picture is served at, or null. */
    private String imageUrl(int id) {
        return images.containsKey(id) ? root() + "/media/" + id + ".jpg" : null;
    }

    private Answer image(String name) {
        Image image = name.matches("\\d+\\.jpg") ? images.get(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
        if (image == null) throw notFound();
        return new Answer(200, image.type, image.bytes);
    }

    private static ApiError notFound() {
        return new ApiError(404, 404, "Not found", null);
    }

    private Answer ok(JsonObject body) {
        return new Answer(200, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(millis));
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, CODE_FIELDS, "The body is not a JSON object", null);
        }
    }

    private static JsonObject jsonPart(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        if (part == null) throw new ApiError(400, CODE_FIELDS, "Part " + name + " is missing", null);
        return json(part.data);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            String value = str(o, key);
            return value == null ? 0 : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private static int intQuery(Map<String, String> query, String key, int fallback) {
        try {
            return query.containsKey(key) ? Integer.parseInt(query.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Splits a multipart body as the app's MultipartBuilder writes it: CRLF, --boundary, CRLF,
     * headers with unquoted names, a blank line, the content, and so on up to CRLF --boundary--
     * with nothing after it. The boundary comes from the Content-Type, or from the body itself.
     */
    private static Map<String, Part> multipart(Headers headers, byte[] body) {
        String type = headers.getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        String boundary;
        if (m.find()) {
            boundary = m.group(1).trim();
        } else {
            String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1).trim();
            boundary = head.startsWith("--") ? head.substring(2).split("\r\n")[0] : "";
        }
        Map<String, Part> parts = new HashMap<>();
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = boundary.isEmpty() ? -1 : indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int end = indexOf(body, next, headerEnd + 4);
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                Matcher name = Pattern.compile("(?i)^content-disposition:.*?;\\s*name=\"?([^\";]+)").matcher(line);
                if (name.find()) part.name = name.group(1).trim();
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) part.type = line.substring(13).trim();
            }
            int contentEnd = end < 0 ? body.length : end;
            part.data = new byte[contentEnd - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (part.name != null) parts.put(part.name, part);
            pos = end < 0 ? -1 : end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // endregion
}
