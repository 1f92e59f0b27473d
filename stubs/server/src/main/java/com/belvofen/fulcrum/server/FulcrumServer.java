// Stands in for the app's REST server: serves, on 127.0.0.1, the API that the app's RestClient calls (see
// the README's section "REST server"), keeping users, organisations and their data in memory, starting from seed.json.
package com.belvofen.fulcrum.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The server. Every organisation (a "context" to the app) holds its own forms, records and files; a member reaches
 * them with the API token of that membership. Handlers run one at a time, so the state needs no further locking.
 */
public final class FulcrumServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Map<String, String> KINDS = Map.of("photos", "photo", "videos", "video", "audio", "audio",
            "signatures", "signature");

    private final Map<String, Object> settings;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Org> orgs = new LinkedHashMap<>();
    /** Each: id, user_id, org_id, role, api_token. */
    private final List<Map<String, Object>> memberships = new ArrayList<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Map<String, File> tileSets = new HashMap<>();
    private final File tileDir;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    /** One organisation's data. Maps are keyed by id; media by kind + ":" + id. */
    static final class Org {
        final Map<String, Object> info;
        final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> forms = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> choiceLists = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> classificationSets = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> systemSets = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> layers = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> attachments = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> changesets = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> media = new LinkedHashMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();
        final Map<String, Long> recordNumbers = new HashMap<>();
        long sequence;

        Org(Map<String, Object> info) {
            this.info = info;
        }

        String id() {
            return str(info, "id");
        }
    }

    record Blob(byte[] data, String type, String name) {
    }

    record Ctx(Map<String, Object> user, Org org, Map<String, Object> membership) {
        boolean may(String permission) {
            return Boolean.TRUE.equals(map(membership, "role").get(permission));
        }
    }

    record Raw(String type, byte[] data, String filename) {
    }

    interface Handler {
        Object handle(Req r, Matcher m) throws Exception;
    }

    record Route(String method, Pattern path, Handler handler) {
    }

    /** An error answer: {"error":{"info":..,"code":..}} with the given status; code is the 402 reason or the status. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String info) {
            super(info);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError error(int status, String info) {
        return new ApiError(status, status, info);
    }

    /** One request: method, decoded path and query, headers and the body read once. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        int status = 200;
        private byte[] body;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            this.path = uri.getPath();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                body = ex.getRequestBody().readAllBytes();
            }
            return body;
        }

        Map<String, Object> json() throws IOException {
            try {
                Object parsed = JSON.readValue(body(), Object.class);
                if (parsed instanceof Map) {
                    return cast(parsed);
                }
            } catch (JsonProcessingException e) {
                throw error(400, "The body is not valid JSON: " + e.getOriginalMessage());
            }
            throw error(400, "The body must be a JSON object");
        }

        /** The scheme and host the client used, e.g. http://127.0.0.1:8080, for the URLs the server hands out. */
        String base() {
            String host = header("Host");
            if (host == null || host.isEmpty()) {
                InetSocketAddress local = ex.getLocalAddress();
                host = local.getAddress().getHostAddress() + ":" + local.getPort();
            }
            return "http://" + host;
        }

        long number(String name, long fallback) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) {
                return fallback;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw error(422, name + " must be a whole number, not \"" + v + "\"");
            }
        }
    }

    // ---------------------------------------------------------------------------------------- start and stop

    /** Starts a server with the bundled seed.json (or the file the system property fulcrum.seed names). */
    public static FulcrumServer start(int port) throws IOException {
        String seed = System.getProperty("fulcrum.seed");
        try (InputStream in = seed != null ? new FileInputStream(seed) : FulcrumServer.class.getResourceAsStream("/seed.json")) {
            return start(port, in);
        }
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port) with the seed read from the stream. */
    public static FulcrumServer start(int port, InputStream seed) throws IOException {
        return new FulcrumServer(port, JSON.readValue(seed, new TypeReference<Map<String, Object>>() { }));
    }

    private FulcrumServer(int port, Map<String, Object> seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        settings = seed;
        tileDir = Files.createTempDirectory("fulcrum-tiles").toFile();
        for (Object u : list(seed, "users")) {
            Map<String, Object> user = new LinkedHashMap<>(asMap(u));
            users.put(str(user, "id"), user);
        }
        for (Object o : list(seed, "organizations")) {
            addOrg(asMap(o));
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        for (File f : tileSets.values()) {
            f.delete();
        }
        tileDir.delete();
    }

    /** Runs the server on its own: the port is the first argument, else the system property fulcrum.port, else 8080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("fulcrum.port", 8080);
        FulcrumServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Fulcrum stand-in server listening on http://"
                + server.http.getAddress().getAddress().getHostAddress() + ":" + server.getPort());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------- seed and organisations

    /** Adds an organisation from its seed form: info, plan, memberships and its collections. */
    private Org addOrg(Map<String, Object> o) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : List.of("id", "name", "domain", "image_large", "industry", "size", "plan")) {
            info.put(k, o.get(k));
        }
        Org org = new Org(info);
        orgs.put(org.id(), org);
        for (Object m : list(o, "memberships")) {
            Map<String, Object> membership = new LinkedHashMap<>(asMap(m));
            membership.putIfAbsent("id", UUID.randomUUID().toString());
            membership.put("org_id", org.id());
            memberships.add(membership);
        }
        fill(org.projects, list(o, "projects"));
        fill(org.forms, list(o, "forms"));
        fill(org.choiceLists, list(o, "choice_lists"));
        fill(org.classificationSets, list(o, "classification_sets"));
        fill(org.systemSets, list(o, "system_classification_sets"));
        fill(org.layers, list(o, "layers"));
        for (Map<String, Object> layer : org.layers.values()) {
            if ("mbtiles".equals(layer.get("type"))) {
                File file = new File(tileDir, str(layer, "id") + ".mbtiles");
                try {
                    Tiles.create(file, str(layer, "name"), 2);
                } catch (java.sql.SQLException e) {
                    throw new IOException(e);
                }
                tileSets.put(str(layer, "id"), file);
                layer.put("source", storeFile(Files.readAllBytes(file.toPath()), "application/x-sqlite3", file.getName()));
                layer.put("filesize", file.length());
            }
        }
        for (Object a : list(o, "form_attachments")) {
            Map<String, Object> att = new LinkedHashMap<>(asMap(a));
            byte[] data = att.containsKey("base64") ? Base64.getDecoder().decode(str(att, "base64"))
                    : String.valueOf(att.remove("text")).getBytes(StandardCharsets.UTF_8);
            att.remove("base64");
            att.put("_data", data);
            att.put("file_size", data.length);
            att.put("uploaded", true);
            org.attachments.put(str(att, "id"), att);
        }
        for (Object r : list(o, "records")) {
            Map<String, Object> record = asMap(r);
            saveRecord(org, users.get(str(record, "created_by_remote_id")), record);
        }
        return org;
    }

    private static void fill(Map<String, Map<String, Object>> target, List<Object> items) {
        for (Object i : items) {
            Map<String, Object> item = new LinkedHashMap<>(asMap(i));
            target.put(str(item, "id"), item);
        }
    }

    // ---------------------------------------------------------------------------------------- HTTP plumbing

    private void routes() {
        route("GET", "/api/v2/messages", this::messages);
        route("GET", "/api/v2/users", this::account);
        route("GET", "/api/_private/sync", this::syncStates);
        route("GET", "/api/v2/memberships", (r, m) -> page(r, "memberships", membershipsJson(r, auth(r, true).org)));
        route("GET", "/api/v2/projects", (r, m) -> page(r, "projects", values(auth(r, true).org.projects)));
        route("GET", "/api/v2/forms", (r, m) -> page(r, "forms", formsJson(r, auth(r, true).org, false)));
        route("GET", "/api/v2/forms/system_apps", (r, m) -> page(r, "forms", formsJson(r, auth(r, true).org, true)));
        route("GET", "/api/v2/choice_lists", (r, m) -> page(r, "choice_lists", values(auth(r, true).org.choiceLists)));
        route("GET", "/api/v2/classification_sets",
                (r, m) -> page(r, "classification_sets", values(auth(r, true).org.classificationSets)));
        route("GET", "/api/v2/classification_sets/system_sets",
                (r, m) -> page(r, "classification_sets", values(auth(r, true).org.systemSets)));
        route("GET", "/api/v2/layers", this::layers);
        route("GET", "/api/v2/attachments", this::formAttachments);
        route("POST", "/api/v2/attachments", this::registerAttachment);
        route("PUT", "/uploads/([^/]+)", this::putUpload);
        route("GET", "/api/v2/attachments/([^/]+)/download", this::downloadAttachment);
        route("POST", "/api/v2/changesets", this::openChangeset);
        route("PUT", "/api/v2/changesets/([^/]+)/close", this::closeChangeset);
        route("GET", "/api/v2/records", (r, m) -> records(r, false));
        route("GET", "/api/v2/records/history", (r, m) -> records(r, true));
        route("POST", "/api/v2/records", this::postRecord);
        route("DELETE", "/api/v2/records/([^/]+)", this::deleteRecord);
        route("POST", "/api/v2/reports", this::report);
        route("GET", "/api/v2/(photos|videos|audio|signatures)/([^/]+)", this::media);
        route("POST", "/api/v2/(photos|signatures)", this::upload);
        route("POST", "/api/v2/(videos|audio)/upload", this::upload);
        route("POST", "/api/_private/users/send_password_reset", this::passwordReset);
        route("PUT", "/api/_private/users/update", this::updateProfile);
        route("POST", "/api/_private/users/upload_image", this::profileImage);
        route("GET", "/api/_private/users/check_email", this::checkEmail);
        route("POST", "/api/_private/users/check_password", this::checkPassword);
        route("POST", "/api/_private/users/create", this::createAccount);
        route("GET", "/files/([0-9a-f]+)/([^/]+)", this::file);
        route("GET", "/thumbnails/([^/]+)\\.png", this::thumbnail);
        route("GET", "/tiles/([^/]+)/(\\d+)/(\\d+)/(\\d+)\\.png", this::tile);
        route("GET", "/wms/([^/]+)", this::wms);
        route("GET", "/maps/api/place/autocomplete/json", this::placePredictions);
        route("GET", "/maps/api/place/details/json", this::placeDetails);
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        Object result;
        try {
            result = dispatch(r);
        } catch (ApiError e) {
            r.status = e.status;
            result = Map.of("error", Map.of("info", e.getMessage(), "code", e.code));
        } catch (Exception e) {
            e.printStackTrace();
            r.status = 500;
            result = Map.of("error", Map.of("info", String.valueOf(e), "code", 500));
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] data;
            if (result instanceof Raw raw) {
                data = raw.data();
                ex.getResponseHeaders().set("Content-Type", raw.type());
                if (raw.filename() != null) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + raw.filename() + "\"");
                }
            } else {
                data = JSON.writeValueAsBytes(result);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(r.status, data.length == 0 ? -1 : data.length);
            out.write(data);
        } finally {
            ex.close();
        }
    }

    private synchronized Object dispatch(Req r) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path().matcher(r.path);
            if (route.method().equals(r.method) && m.matches()) {
                return route.handler().handle(r, m);
            }
        }
        throw error(404, "No endpoint " + r.method + " " + r.path);
    }

    /** The caller's membership from X-ApiToken (401 without one); with gate, also 402 when the plan does not allow use. */
    private Ctx auth(Req r, boolean gate) {
        String token = r.header("X-ApiToken");
        for (Map<String, Object> m : memberships) {
            if (token != null && !token.isEmpty() && MessageDigest.isEqual(token.getBytes(StandardCharsets.UTF_8),
                    str(m, "api_token").getBytes(StandardCharsets.UTF_8))) {
                Org org = orgs.get(str(m, "org_id"));
                if (gate) {
                    checkPlan(org);
                }
                return new Ctx(users.get(str(m, "user_id")), org, m);
            }
        }
        throw error(401, "Invalid or missing API token");
    }

    /** 402 with code 1003 for an ended trial, 1006 for a suspended and 1001 for a cancelled subscription. */
    private static void checkPlan(Org org) {
        Map<String, Object> plan = map(org.info, "plan");
        String state = str(plan, "state");
        if ("suspended".equals(state)) {
            throw new ApiError(402, 1006, "The subscription of " + org.info.get("name") + " is suspended");
        }
        if ("cancelled".equals(state)) {
            throw new ApiError(402, 1001, "The subscription of " + org.info.get("name") + " has been cancelled");
        }
        if ("trial".equals(state)) {
            Instant end = instant(str(plan, "trial_expires_at"));
            if (end != null && Instant.now().isAfter(end)) {
                throw new ApiError(402, 1003, "The trial of " + org.info.get("name") + " ended on " + end);
            }
        }
    }

    /** 402 with code 1000 when adding bytes would pass the plan's storage quota (storage_quota_mb). */
    private static void checkQuota(Org org, long adding) {
        Object quota = map(org.info, "plan").get("storage_quota_mb");
        if (!(quota instanceof Number)) {
            return;
        }
        long used = 0;
        for (Map<String, Object> m : org.media.values()) {
            used += ((Number) m.get("file_size")).longValue();
        }
        for (Map<String, Object> a : org.attachments.values()) {
            used += a.get("file_size") instanceof Number n ? n.longValue() : 0;
        }
        if (used + adding > ((Number) quota).longValue() * 1024 * 1024) {
            throw new ApiError(402, 1000, "The storage quota of " + quota + " MB of " + org.info.get("name") + " is used up");
        }
    }

    /** One page of a listing: {name: [...], current_page, per_page, total_pages, total_count}. */
    private static Map<String, Object> page(Req r, String name, List<Map<String, Object>> items) {
        int perPage = (int) Math.max(1, Math.min(1000, r.number("per_page", 100)));
        int page = (int) r.number("page", 1);
        if (page < 1) {
            throw error(422, "page must be 1 or more");
        }
        int from = Math.min(items.size(), (page - 1) * perPage);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(name, items.subList(from, Math.min(items.size(), from + perPage)));
        out.put("current_page", page);
        out.put("per_page", perPage);
        out.put("total_pages", Math.max(1, (items.size() + perPage - 1) / perPage));
        out.put("total_count", items.size());
        return out;
    }

    // ---------------------------------------------------------------------------------------- account and sync state

    private Object messages(Req r, Matcher m) {
        Map<String, Object> messages = new LinkedHashMap<>();
        long build = r.number("app_version_build", Long.MAX_VALUE);
        Object minimum = settings.get("min_app_build");
        messages.put("error_message", minimum instanceof Number && build < ((Number) minimum).longValue()
                ? "Version " + r.query.get("app_version") + " of the app is no longer supported. Please update it." : null);
        messages.put("info_message", settings.get("notice"));
        return Map.of("messages", messages);
    }

    /** GET /api/v2/users: by Basic email:password when given (any X-ApiToken is then ignored), else by X-ApiToken. */
    private Object account(Req r, Matcher m) {
        String authorization = r.header("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw error(401, "Malformed Basic credentials");
            }
            int colon = pair.indexOf(':');
            Map<String, Object> user = colon < 0 ? null : userByEmail(pair.substring(0, colon));
            if (user == null || !MessageDigest.isEqual(pair.substring(colon + 1).getBytes(StandardCharsets.UTF_8),
                    str(user, "password").getBytes(StandardCharsets.UTF_8))) {
                throw error(401, "Invalid email or password");
            }
            return Map.of("user", userJson(r, user));
        }
        return Map.of("user", userJson(r, auth(r, false).user));
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : users.values()) {
            if (email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(Req r, Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : List.of("id", "first_name", "last_name", "email", "phone_number")) {
            out.put(k, user.get(k));
        }
        out.put("image_small", absolute(r, str(user, "_image_small")));
        out.put("image_large", absolute(r, str(user, "_image_large")));
        boolean locked = Boolean.TRUE.equals(user.get("locked"));
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("allowed", !locked);
        access.put("reason", locked ? "The account of " + user.get("email") + " is locked" : null);
        out.put("access", access);
        List<Object> contexts = new ArrayList<>();
        for (Map<String, Object> m : memberships) {
            if (str(user, "id").equals(m.get("user_id"))) {
                Org org = orgs.get(str(m, "org_id"));
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", org.id());
                c.put("name", org.info.get("name"));
                c.put("type", "organization");
                c.put("image_large", org.info.get("image_large"));
                c.put("domain", org.info.get("domain"));
                c.put("api_token", m.get("api_token"));
                c.put("role", m.get("role"));
                c.put("plan", org.info.get("plan"));
                c.put("has_ita_system_apps", org.forms.values().stream().anyMatch(f -> f.get("system_type") != null));
                contexts.add(c);
            }
        }
        out.put("contexts", contexts);
        return out;
    }

    /** GET /api/_private/sync: a hash per resource (and per form for records) that changes whenever its data does. */
    private Object syncStates(Req r, Matcher m) {
        Ctx c = auth(r, true);
        List<Object> resources = new ArrayList<>();
        List<Map<String, Object>> forms = formsJson(r, c.org, false);
        forms.addAll(formsJson(r, c.org, true));
        List<Map<String, Object>> sets = values(c.org.classificationSets);
        sets.addAll(values(c.org.systemSets));
        resources.add(state("memberships", null, membershipsJson(r, c.org)));
        resources.add(state("projects", null, c.org.projects));
        resources.add(state("forms", null, forms));
        resources.add(state("choice_lists", null, c.org.choiceLists));
        resources.add(state("classification_sets", null, sets));
        resources.add(state("layers", null, layersJson(r, c.org)));
        for (String formId : c.org.forms.keySet()) {
            long last = c.org.history.stream().filter(h -> formId.equals(h.get("form_id")))
                    .mapToLong(h -> (Long) h.get("sequence")).max().orElse(0);
            resources.add(state("records", formId, formId + ":" + last));
        }
        return Map.of("resources", resources);
    }

    private static Map<String, Object> state(String resource, String scope, Object data) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("resource", resource);
        s.put("scope", scope);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(JSON.writeValueAsBytes(data));
            s.put("hash", HexFormat.of().formatHex(digest));
        } catch (NoSuchAlgorithmException | JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    // ---------------------------------------------------------------------------------------- listings

    private List<Map<String, Object>> membershipsJson(Req r, Org org) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : memberships) {
            if (org.id().equals(m.get("org_id"))) {
                Map<String, Object> user = users.get(str(m, "user_id"));
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", m.get("id"));
                j.put("user_id", user.get("id"));
                j.put("first_name", user.get("first_name"));
                j.put("last_name", user.get("last_name"));
                j.put("email", user.get("email"));
                j.put("image_large", absolute(r, str(user, "_image_large")));
                j.put("role_name", map(m, "role").get("name"));
                out.add(j);
            }
        }
        return out;
    }

    /** Forms (or, with system, the system apps) with their attachment ids, record counts, records' bounding box and absolute thumbnail URLs. */
    private List<Map<String, Object>> formsJson(Req r, Org org, boolean system) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> form : org.forms.values()) {
            if ((form.get("system_type") != null) != system) {
                continue;
            }
            Map<String, Object> f = new LinkedHashMap<>(form);
            String id = str(form, "id");
            f.put("image_thumbnail", absolute(r, str(form, "image_thumbnail")));
            f.put("attachment_ids", org.attachments.values().stream().filter(a -> id.equals(a.get("form_id")))
                    .map(a -> Map.of("id", a.get("id"))).collect(Collectors.toList()));
            f.put("record_count", org.records.values().stream().filter(rec -> id.equals(rec.get("form_id"))).count());
            f.put("bounding_box", recordsBox(org, id));
            out.add(f);
        }
        return out;
    }

    /** [south, west, north, east] around the locations of the form's records, or null when none has one. */
    private static List<Double> recordsBox(Org org, String formId) {
        List<Map<String, Object>> located = org.records.values().stream().filter(rec -> formId.equals(rec.get("form_id"))
                && rec.get("latitude") instanceof Number && rec.get("longitude") instanceof Number).collect(Collectors.toList());
        DoubleSummaryStatistics lat = located.stream().mapToDouble(rec -> ((Number) rec.get("latitude")).doubleValue()).summaryStatistics();
        DoubleSummaryStatistics lon = located.stream().mapToDouble(rec -> ((Number) rec.get("longitude")).doubleValue()).summaryStatistics();
        return located.isEmpty() ? null : List.of(lat.getMin(), lon.getMin(), lat.getMax(), lon.getMax());
    }

    private Object layers(Req r, Matcher m) {
        Ctx c = auth(r, true);
        String types = r.query.get("type");
        List<Map<String, Object>> out = layersJson(r, c.org);
        if (types != null && !types.isEmpty()) {
            List<String> wanted = List.of(types.split(","));
            out.removeIf(l -> !wanted.contains(String.valueOf(l.get("type"))));
        }
        return page(r, "layers", out);
    }

    private List<Map<String, Object>> layersJson(Req r, Org org) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> layer : org.layers.values()) {
            Map<String, Object> l = new LinkedHashMap<>(layer);
            l.put("source", absolute(r, str(layer, "source")));
            out.add(l);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------- attachments

    /** GET /api/v2/attachments?form_id=F: the form's attachments with download URLs. */
    private Object formAttachments(Req r, Matcher m) {
        Ctx c = auth(r, true);
        String formId = r.query.get("form_id");
        if (formId == null || formId.isEmpty()) {
            throw error(422, "form_id is required");
        }
        form(c.org, formId);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : c.org.attachments.values()) {
            if (formId.equals(a.get("form_id"))) {
                Map<String, Object> j = attachmentJson(a);
                j.put("url", r.base() + "/api/v2/attachments/" + a.get("id") + "/download");
                out.add(j);
            }
        }
        return Map.of("attachments", out, "total", out.size());
    }

    private static Map<String, Object> attachmentJson(Map<String, Object> a) {
        Map<String, Object> j = new LinkedHashMap<>();
        a.forEach((k, v) -> {
            if (!k.startsWith("_")) {
                j.put(k, v);
            }
        });
        return j;
    }

    /** POST /api/v2/attachments: registers a record attachment and hands back a URL (with its own key) to PUT it to. */
    private Object registerAttachment(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, true);
        Map<String, Object> body = r.json();
        String filename = str(body, "filename");
        if (filename == null || filename.isBlank()) {
            throw error(422, "filename is required");
        }
        List<Object> owners = list(body, "owners");
        if (owners.isEmpty() || owners.stream().anyMatch(o -> !"record".equals(str(asMap(o), "type")))) {
            throw error(422, "owners must name one or more owners of type record");
        }
        long size = body.get("filesize") instanceof Number n ? n.longValue() : -1;
        if (size <= 0) {
            throw error(422, "filesize must be more than 0");
        }
        checkQuota(c.org, size);
        String id = str(body, "access_key");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id == null || id.isBlank() ? UUID.randomUUID().toString() : id);
        a.put("name", filename);
        a.put("file_size", size);
        a.put("owners", owners);
        a.put("metadata", body.get("metadata"));
        a.put("uploaded", false);
        a.put("created_by_id", c.user.get("id"));
        a.put("created_at", now());
        a.put("_key", randomHex(16));
        c.org.attachments.put(str(a, "id"), a);
        r.status = 201;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("url", r.base() + "/uploads/" + a.get("id") + "?key=" + a.get("_key"));
        out.put("headers", Map.of("x-amz-meta-filename", filename));
        out.put("create", attachmentJson(a));
        return out;
    }

    /** PUT /uploads/{id}?key=K: the raw bytes of a registered attachment; the key stands in for auth headers. */
    private Object putUpload(Req r, Matcher m) throws IOException {
        Map<String, Object> a = attachment(m.group(1));
        if (!MessageDigest.isEqual(String.valueOf(r.query.get("key")).getBytes(StandardCharsets.UTF_8),
                str(a, "_key").getBytes(StandardCharsets.UTF_8))) {
            throw error(403, "The upload key does not match");
        }
        byte[] data = r.body();
        if (data.length == 0 || data.length != ((Number) a.get("file_size")).longValue()) {
            throw error(400, "Expected " + a.get("file_size") + " bytes but got " + data.length);
        }
        String name = r.header("x-amz-meta-filename");
        if (name != null && !name.isBlank()) {
            a.put("name", name);
        }
        a.put("_data", data);
        a.put("content_type", contentType(str(a, "name"), null));
        a.put("uploaded", true);
        a.put("uploaded_at", now());
        return attachmentJson(a);
    }

    /** GET /api/v2/attachments/{id}/download: an uploaded record attachment's or a form attachment's bytes (no auth). */
    private Object downloadAttachment(Req r, Matcher m) {
        Map<String, Object> a = attachment(m.group(1));
        if (!(a.get("_data") instanceof byte[] data)) {
            throw error(404, "Attachment " + m.group(1) + " has not been uploaded");
        }
        return new Raw(contentType(str(a, "name"), str(a, "content_type")), data, safeName(str(a, "name")));
    }

    private Map<String, Object> attachment(String id) {
        for (Org org : orgs.values()) {
            if (org.attachments.containsKey(id)) {
                return org.attachments.get(id);
            }
        }
        throw error(404, "No attachment " + id);
    }

    // ---------------------------------------------------------------------------------------- records

    private Object openChangeset(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, true);
        Map<String, Object> in = map(r.json(), "changeset");
        if (in == null || str(in, "form_id") == null) {
            throw error(422, "changeset.form_id is required");
        }
        form(c.org, str(in, "form_id"));
        Map<String, Object> cs = new LinkedHashMap<>();
        cs.put("id", UUID.randomUUID().toString());
        cs.put("form_id", in.get("form_id"));
        cs.put("metadata", in.get("metadata"));
        cs.put("created_by_id", c.user.get("id"));
        cs.put("created_at", now());
        cs.put("closed_at", null);
        cs.put("number_of_changes", 0);
        c.org.changesets.put(str(cs, "id"), cs);
        r.status = 201;
        return Map.of("changeset", cs);
    }

    private Object closeChangeset(Req r, Matcher m) {
        Ctx c = auth(r, true);
        Map<String, Object> cs = c.org.changesets.get(m.group(1));
        if (cs == null) {
            throw error(404, "No changeset " + m.group(1));
        }
        if (cs.get("closed_at") == null) {
            cs.put("closed_at", now());
            cs.put("closed_by_id", c.user.get("id"));
        }
        return Map.of("changeset", cs);
    }

    /**
     * GET /api/v2/records and /records/history: the form's records (or their changes, deletions included) whose
     * sequence is above the given one, oldest first; next_sequence is given only while more remain.
     */
    private Object records(Req r, boolean history) {
        Ctx c = auth(r, true);
        String formId = r.query.get("form_id");
        if (formId == null || formId.isEmpty()) {
            throw error(422, "form_id is required");
        }
        form(c.org, formId);
        long after = r.number("sequence", 0);
        int perPage = (int) Math.max(1, Math.min(1000, r.number("per_page", 500)));
        double[] box = boundingBox(r.query.get("bounding_box"));
        List<Map<String, Object>> found = (history ? c.org.history : c.org.records.values()).stream()
                .filter(rec -> formId.equals(rec.get("form_id")) && (Long) rec.get("sequence") > after)
                .filter(rec -> box == null || inside(rec, box))
                .sorted(Comparator.comparingLong(rec -> (Long) rec.get("sequence")))
                .collect(Collectors.toList());
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, Object>> page = found.subList(0, Math.min(perPage, found.size()));
        out.put("records", page);
        if (found.size() > perPage) {
            out.put("next_sequence", page.get(page.size() - 1).get("sequence"));
        }
        return out;
    }

    /** "south,west,north,east" as four numbers, or null when not given (422 when malformed). */
    private static double[] boundingBox(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            if (parts.length == 4) {
                double[] box = new double[4];
                for (int i = 0; i < 4; i++) {
                    box[i] = Double.parseDouble(parts[i]);
                }
                return box;
            }
        } catch (NumberFormatException ignored) {
            // falls through to the error below
        }
        throw error(422, "bounding_box must be south,west,north,east");
    }

    private static boolean inside(Map<String, Object> rec, double[] box) {
        return rec.get("latitude") instanceof Number lat && rec.get("longitude") instanceof Number lon
                && lat.doubleValue() >= box[0] && lat.doubleValue() <= box[2]
                && lon.doubleValue() >= box[1] && lon.doubleValue() <= box[3];
    }

    /** POST /api/v2/records: creates or (by id) updates a record after checking it; answers {"record":{...}}. */
    private Object postRecord(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, true);
        Map<String, Object> in = map(r.json(), "record");
        if (in == null) {
            throw error(422, "record is required");
        }
        // An unknown form is a 422 here, not a 404: the app deletes its local copy of a record on a 404.
        Map<String, Object> form = c.org.forms.get(str(in, "form_id"));
        if (form == null) {
            throw error(422, "form_id " + in.get("form_id") + " names no form");
        }
        boolean exists = in.get("id") != null && c.org.records.containsKey(str(in, "id"));
        if (!c.may(exists ? "can_update_records" : "can_create_records")) {
            throw error(403, "Your role may not " + (exists ? "update" : "create") + " records");
        }
        validate(c.org, form, in);
        Map<String, Object> saved = saveRecord(c.org, c.user, in);
        r.status = exists ? 200 : 201;
        return Map.of("record", saved);
    }

    private void validate(Org org, Map<String, Object> form, Map<String, Object> in) {
        if (in.get("form_values") != null && !(in.get("form_values") instanceof Map)) {
            throw error(422, "form_values must be an object");
        }
        String changesetId = str(in, "changeset_id");
        if (changesetId != null) {
            Map<String, Object> cs = org.changesets.get(changesetId);
            if (cs == null || cs.get("closed_at") != null || !cs.get("form_id").equals(in.get("form_id"))) {
                throw error(422, "changeset " + changesetId + " is not an open changeset of this form");
            }
        }
        Map<String, Object> status = map(form, "status_field");
        String value = str(in, "status");
        if (status != null && Boolean.TRUE.equals(status.get("enabled")) && value != null && !value.isEmpty()
                && list(status, "choices").stream().noneMatch(ch -> value.equals(str(asMap(ch), "value")))) {
            throw error(422, "status " + value + " is not one of the form's statuses");
        }
        String project = str(in, "project_id");
        if (project != null && !project.isEmpty() && !org.projects.containsKey(project)) {
            throw error(422, "project_id " + project + " names no project");
        }
        String assignee = str(in, "assigned_to_id");
        if (assignee != null && !assignee.isEmpty() && memberships.stream()
                .noneMatch(ms -> org.id().equals(ms.get("org_id")) && assignee.equals(ms.get("user_id")))) {
            throw error(422, "assigned_to_id " + assignee + " is not a member");
        }
        for (String[] axis : new String[][] {{"latitude", "90"}, {"longitude", "180"}}) {
            Object v = in.get(axis[0]);
            if (v != null && !(v instanceof Number n && Math.abs(n.doubleValue()) <= Double.parseDouble(axis[1]))) {
                throw error(422, axis[0] + " must be a number from -" + axis[1] + " to " + axis[1]);
            }
        }
    }

    /** Stores a record: server fields (id, version, sequence, record number, who and when), a title, a history entry. */
    private Map<String, Object> saveRecord(Org org, Map<String, Object> user, Map<String, Object> in) {
        String id = str(in, "id");
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        Map<String, Object> old = org.records.get(id);
        Map<String, Object> rec = new LinkedHashMap<>(in);
        String now = now();
        String formId = str(rec, "form_id");
        rec.put("id", id);
        if (old == null) {
            long number = org.recordNumbers.merge(formId, 1L, Long::sum);
            rec.put("record_sequence", number);
            rec.putIfAbsent("record_key", String.valueOf(number));
            rec.putIfAbsent("created_at", now);
            rec.put("created_by_remote_id", user == null ? null : user.get("id"));
            rec.put("created_by", fullName(user));
            rec.put("server_created_at", now);
            rec.put("version", 1);
        } else {
            for (String k : List.of("record_sequence", "record_key", "created_at", "created_by_remote_id", "created_by",
                    "server_created_at")) {
                rec.put(k, old.get(k));
            }
            rec.put("version", ((Number) old.get("version")).intValue() + 1);
        }
        if (rec.get("updated_at") == null) {
            rec.put("updated_at", now);
        }
        rec.put("updated_by_remote_id", user == null ? null : user.get("id"));
        rec.put("updated_by", fullName(user));
        rec.put("server_updated_at", now);
        if (str(rec, "title") == null || str(rec, "title").isEmpty()) {
            rec.put("title", title(org.forms.get(formId), map(rec, "form_values")));
        }
        rec.put("sequence", ++org.sequence);
        org.records.put(id, rec);
        Map<String, Object> change = new LinkedHashMap<>(rec);
        change.put("history_change_type", old == null ? "c" : "u");
        org.history.add(change);
        Map<String, Object> cs = org.changesets.get(str(rec, "changeset_id"));
        if (cs != null) {
            cs.put("number_of_changes", ((Number) cs.get("number_of_changes")).intValue() + 1);
        }
        return rec;
    }

    /** DELETE /api/v2/records/{id}: removes a record; /records/history then reports it with change type "d". */
    private Object deleteRecord(Req r, Matcher m) {
        Ctx c = auth(r, true);
        Map<String, Object> rec = c.org.records.get(m.group(1));
        if (rec == null) {
            throw error(404, "No record " + m.group(1));
        }
        if (!c.may("can_delete_records")) {
            throw error(403, "Your role may not delete records");
        }
        c.org.records.remove(m.group(1));
        Map<String, Object> change = new LinkedHashMap<>(rec);
        change.put("history_change_type", "d");
        change.put("deleted_at", now());
        change.put("sequence", ++c.org.sequence);
        c.org.history.add(change);
        return Map.of("record", change);
    }

    /** The record title: the values of the form's title fields, joined by ", ". */
    private static String title(Map<String, Object> form, Map<String, Object> values) {
        List<Object> keys = list(form, "title_field_keys");
        if (keys.isEmpty() && form != null && form.get("record_title_key") != null) {
            keys = List.of(form.get("record_title_key"));
        }
        List<String> parts = new ArrayList<>();
        for (Object key : keys) {
            Object v = values == null ? null : values.get(String.valueOf(key));
            if (v instanceof Map<?, ?> choice) {
                List<Object> chosen = new ArrayList<>(asList(choice.get("choice_values")));
                chosen.addAll(asList(choice.get("other_values")));
                v = chosen.stream().map(String::valueOf).collect(Collectors.joining(", "));
            }
            if (v != null && !(v instanceof List) && !String.valueOf(v).isEmpty()) {
                parts.add(String.valueOf(v));
            }
        }
        return String.join(", ", parts);
    }

    private static String fullName(Map<String, Object> user) {
        return user == null ? null : user.get("first_name") + " " + user.get("last_name");
    }

    // ---------------------------------------------------------------------------------------- reports

    /** POST /api/v2/reports: renders the record as a PDF now and answers with the URL it is served at. */
    private Object report(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, true);
        if (!c.may("can_run_reports")) {
            throw error(403, "Your role may not run reports");
        }
        Map<String, Object> in = map(r.json(), "report");
        if (in == null || str(in, "record_id") == null) {
            throw error(422, "report.record_id is required");
        }
        Map<String, Object> rec = c.org.records.get(str(in, "record_id"));
        if (rec == null) {
            throw error(404, "No record " + in.get("record_id"));
        }
        Map<String, Object> form = c.org.forms.get(str(rec, "form_id"));
        String templateId = str(in, "template_id");
        Map<String, Object> template = null;
        if (templateId != null && !templateId.isEmpty()) {
            template = list(form, "report_templates").stream().map(FulcrumServer::asMap)
                    .filter(t -> templateId.equals(str(t, "id"))).findFirst()
                    .orElseThrow(() -> error(422, "template_id " + templateId + " is not a template of the form"));
        }
        Map<String, Object> project = c.org.projects.get(str(rec, "project_id"));
        Map<String, Object> assignee = users.get(str(rec, "assigned_to_id"));
        List<String[]> header = new ArrayList<>();
        header.add(new String[] {"Form", str(form, "name")});
        if (template != null) {
            header.add(new String[] {"Template", str(template, "name")});
        }
        header.add(new String[] {"Record", rec.get("record_key") + " (" + rec.get("id") + ")"});
        header.add(new String[] {"Status", rec.get("status") == null ? "none" : str(rec, "status")});
        header.add(new String[] {"Project", project == null ? "none" : str(project, "name")});
        header.add(new String[] {"Assigned to", assignee == null ? "nobody" : fullName(assignee)});
        header.add(new String[] {"Created", rec.get("created_at") + " by " + rec.get("created_by")});
        header.add(new String[] {"Updated", rec.get("updated_at") + " by " + rec.get("updated_by")});
        if (rec.get("latitude") != null) {
            header.add(new String[] {"Location", rec.get("latitude") + ", " + rec.get("longitude")});
        }
        byte[] pdf = Reports.render(form, rec, header, new Reports.Lookup() {
            public String recordTitle(String id) {
                Map<String, Object> linked = c.org.records.get(id);
                return linked == null ? id : str(linked, "title");
            }

            public List<Object> choices(String kind, String id) {
                return kind.equals("classification_set") ? list(c.org.classificationSets.get(id), "items")
                        : list(c.org.choiceLists.get(id), "choices");
            }

            public byte[] photo(String kind, String id) {
                Map<String, Object> media = c.org.media.get(kind + ":" + id);
                return media == null ? null : files.get(str(media, "_file")).data();
            }
        });
        String title = str(rec, "title");
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", UUID.randomUUID().toString());
        report.put("record_id", rec.get("id"));
        report.put("template_id", templateId);
        report.put("url", r.base() + storeFile(pdf, "application/pdf", (title == null || title.isEmpty() ? "report" : title) + ".pdf"));
        report.put("file_size", pdf.length);
        report.put("created_at", now());
        r.status = 201;
        return Map.of("report", report);
    }

    // ---------------------------------------------------------------------------------------- media

    /** GET /api/v2/{photos|videos|audio|signatures}/{id}: 404 until uploaded, then uploaded, original and content_type. */
    private Object media(Req r, Matcher m) {
        Ctx c = auth(r, true);
        String kind = KINDS.get(m.group(1));
        Map<String, Object> media = c.org.media.get(kind + ":" + m.group(2));
        if (media == null) {
            throw error(404, "No " + kind + " " + m.group(2));
        }
        return Map.of(kind, mediaJson(r, media));
    }

    private static Map<String, Object> mediaJson(Req r, Map<String, Object> media) {
        Map<String, Object> j = attachmentJson(media);
        j.put("original", r.base() + media.get("_url"));
        return j;
    }

    /** POST /api/v2/photos, /signatures, /videos/upload, /audio/upload: multipart KIND[file] and KIND[access_key]. */
    private Object upload(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, true);
        String kind = KINDS.get(m.group(1));
        Map<String, Object> plan = map(c.org.info, "plan");
        if (kind.equals("video") && Boolean.FALSE.equals(plan.get("video_enabled"))) {
            throw new ApiError(402, 1004, "Video is not part of the plan of " + c.org.info.get("name"));
        }
        if (kind.equals("audio") && Boolean.FALSE.equals(plan.get("audio_enabled"))) {
            throw new ApiError(402, 1005, "Audio is not part of the plan of " + c.org.info.get("name"));
        }
        Map<String, Multipart> parts = Multipart.parse(r.header("Content-Type"), r.body());
        if (parts == null) {
            throw error(400, "The body must be multipart/form-data");
        }
        Multipart file = parts.get(kind + "[file]");
        Multipart key = parts.get(kind + "[access_key]");
        if (file == null || file.data.length == 0) {
            throw error(422, kind + "[file] is missing or empty");
        }
        if (key == null || key.text().isBlank()) {
            throw error(422, kind + "[access_key] is required");
        }
        String type = contentType(file.filename, file.contentType);
        String family = kind.equals("signature") ? "image" : kind.equals("photo") ? "image" : kind;
        if (!type.startsWith(family + "/") && !type.equals("application/octet-stream")) {
            throw error(422, "A " + kind + " must be " + family + "/*, not " + type);
        }
        checkQuota(c.org, file.data.length);
        String name = file.filename == null ? key.text() : file.filename;
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("id", key.text().trim());
        media.put("access_key", key.text().trim());
        media.put("uploaded", true);
        media.put("content_type", type);
        media.put("file_size", file.data.length);
        media.put("file_name", name);
        Multipart track = parts.get(kind + "[track]");
        if (track != null) {
            media.put("track", track.text());
        }
        media.put("created_by_id", c.user.get("id"));
        media.put("created_at", now());
        String url = storeFile(file.data, type, name);
        media.put("_url", url);
        media.put("_file", url.split("/")[2]);
        c.org.media.put(kind + ":" + media.get("id"), media);
        r.status = 201;
        return Map.of(kind, mediaJson(r, media));
    }

    // ---------------------------------------------------------------------------------------- users

    /** POST /api/_private/users/send_password_reset: 400 for an unknown email; else records a reset token and logs it. */
    private Object passwordReset(Req r, Matcher m) throws IOException {
        String email = str(map(r.json(), "user"), "email");
        if (email == null || email.isBlank()) {
            throw error(400, "user.email is required");
        }
        Map<String, Object> user = userByEmail(email.trim());
        if (user == null) {
            throw error(400, "No account has the email " + email);
        }
        user.put("_reset_token", randomHex(20));
        user.put("_reset_sent_at", now());
        System.out.println("Password reset for " + user.get("email") + ": token " + user.get("_reset_token"));
        return Map.of("sent", true);
    }

    /** PUT /api/_private/users/update: changes names, email (checked and unique) and phone number. */
    private Object updateProfile(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, false);
        Map<String, Object> in = map(r.json(), "user");
        if (in == null) {
            throw error(422, "user is required");
        }
        for (String k : List.of("first_name", "last_name")) {
            if (in.containsKey(k) && (str(in, k) == null || str(in, k).isBlank())) {
                throw error(422, k + " can't be blank");
            }
        }
        if (in.containsKey("email")) {
            checkNewEmail(str(in, "email"), c.user);
        }
        for (String k : List.of("first_name", "last_name", "email", "phone_number")) {
            if (in.containsKey(k)) {
                c.user.put(k, in.get(k) == null ? null : str(in, k).trim());
            }
        }
        return Map.of("user", userJson(r, c.user));
    }

    private void checkNewEmail(String email, Map<String, Object> self) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw error(422, "email " + email + " is not a valid address");
        }
        Map<String, Object> other = userByEmail(email.trim());
        if (other != null && other != self) {
            throw error(422, "email " + email + " has already been taken");
        }
    }

    /** POST /api/_private/users/upload_image: multipart "image", stored as a large (512 px) and a small (64 px) PNG. */
    private Object profileImage(Req r, Matcher m) throws IOException {
        Ctx c = auth(r, false);
        Map<String, Multipart> parts = Multipart.parse(r.header("Content-Type"), r.body());
        Multipart image = parts == null ? null : parts.get("image");
        if (image == null || image.data.length == 0) {
            throw error(422, "image is missing or empty");
        }
        byte[] large = Tiles.scaled(image.data, 512);
        if (large == null) {
            throw error(422, "image could not be read as a picture");
        }
        c.user.put("_image_large", storeFile(large, "image/png", c.user.get("id") + "-large.png"));
        c.user.put("_image_small", storeFile(Tiles.scaled(image.data, 64), "image/png", c.user.get("id") + "-small.png"));
        return Map.of("user", userJson(r, c.user));
    }

    /** GET /api/_private/users/check_email?email=E: {"email","available"}; 422 for a malformed address. */
    private Object checkEmail(Req r, Matcher m) {
        String email = r.query.get("email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw error(422, "email " + email + " is not a valid address");
        }
        return Map.of("email", email.trim(), "available", userByEmail(email.trim()) == null);
    }

    /** POST /api/_private/users/check_password {"user":{"password"}}: {"valid", "rules":[{"name","valid"}]}. */
    private Object checkPassword(Req r, Matcher m) throws IOException {
        String password = str(map(r.json(), "user"), "password");
        if (password == null) {
            throw error(422, "user.password is required");
        }
        return passwordRules(password);
    }

    private static Map<String, Object> passwordRules(String password) {
        Object[][] rules = {{"At least 8 characters", password.length() >= 8},
                {"A lowercase letter", password.chars().anyMatch(Character::isLowerCase)},
                {"An uppercase letter", password.chars().anyMatch(Character::isUpperCase)},
                {"A number", password.chars().anyMatch(Character::isDigit)}};
        List<Object> out = new ArrayList<>();
        boolean valid = true;
        for (Object[] rule : rules) {
            out.add(Map.of("name", rule[0], "valid", rule[1]));
            valid &= (Boolean) rule[1];
        }
        return Map.of("valid", valid, "rules", out);
    }

    /**
     * POST /api/_private/users/create {"user":{email,password,first_name,last_name,phone_number,newsletter,
     * accepted_terms},"organization":{name,industry,size},"sample_data":bool}: a new user who owns a new organisation
     * on a 30-day trial (with the seed's sample data when asked); answers {"user":{...}} like GET /api/v2/users.
     */
    private Object createAccount(Req r, Matcher m) throws IOException {
        Map<String, Object> body = r.json();
        Map<String, Object> in = map(body, "user");
        Map<String, Object> organization = map(body, "organization");
        if (in == null || organization == null) {
            throw error(422, "user and organization are required");
        }
        if (!Boolean.TRUE.equals(in.get("accepted_terms"))) {
            throw error(422, "The terms of service must be accepted");
        }
        checkNewEmail(str(in, "email"), null);
        for (String k : List.of("first_name", "last_name")) {
            if (str(in, k) == null || str(in, k).isBlank()) {
                throw error(422, k + " can't be blank");
            }
        }
        String orgName = str(organization, "name");
        if (orgName == null || orgName.isBlank()) {
            throw error(422, "organization.name can't be blank");
        }
        Map<String, Object> rules = passwordRules(String.valueOf(in.get("password")));
        if (in.get("password") == null || !Boolean.TRUE.equals(rules.get("valid"))) {
            throw error(422, "The password does not meet: " + list(rules, "rules").stream().map(FulcrumServer::asMap)
                    .filter(x -> !Boolean.TRUE.equals(x.get("valid"))).map(x -> str(x, "name")).collect(Collectors.joining(", ")));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", UUID.randomUUID().toString());
        for (String k : List.of("first_name", "last_name", "email", "password", "phone_number", "newsletter")) {
            user.put(k, in.get(k) instanceof String s ? s.trim() : in.get(k));
        }
        users.put(str(user, "id"), user);
        String orgId = UUID.randomUUID().toString();
        Map<String, Object> o = new LinkedHashMap<>();
        if (Boolean.TRUE.equals(body.get("sample_data")) && settings.get("sample_data") != null) {
            o.putAll(JSON.readValue(JSON.writeValueAsString(settings.get("sample_data")).replace("{org}", orgId),
                    new TypeReference<Map<String, Object>>() { }));
        }
        o.put("id", orgId);
        o.put("name", orgName.trim());
        o.put("domain", orgName.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + orgId.substring(0, 8));
        o.put("industry", organization.get("industry"));
        o.put("size", organization.get("size"));
        Map<String, Object> plan = new LinkedHashMap<>(map(settings, "new_account_plan"));
        plan.put("trial_expires_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        o.put("plan", plan);
        o.put("memberships", List.of(Map.of("user_id", user.get("id"), "role", map(settings, "owner_role"),
                "api_token", randomHex(32))));
        for (Object rec : list(o, "records")) {
            asMap(rec).put("created_by_remote_id", user.get("id"));
        }
        addOrg(o);
        r.status = 201;
        return Map.of("user", userJson(r, user));
    }

    // ---------------------------------------------------------------------------------------- files and tiles

    /** Keeps bytes under a random key and returns the path they are served at, e.g. /files/3fa9.../report.pdf. */
    private String storeFile(byte[] data, String type, String name) {
        String key = randomHex(16);
        files.put(key, new Blob(data, type, name));
        return "/files/" + key + "/" + safeName(name);
    }

    private Object file(Req r, Matcher m) {
        Blob b = files.get(m.group(1));
        if (b == null) {
            throw error(404, "No file " + m.group(1));
        }
        return new Raw(b.type(), b.data(), safeName(b.name()));
    }

    /** GET /thumbnails/{form id}.png: a form's thumbnail, drawn from its id and name. */
    private Object thumbnail(Req r, Matcher m) {
        for (Org org : orgs.values()) {
            Map<String, Object> form = org.forms.get(m.group(1));
            if (form != null) {
                return new Raw("image/png", Tiles.png(128, m.group(1) + form.get("name")), null);
            }
        }
        throw error(404, "No form " + m.group(1));
    }

    /** GET /tiles/{mbtiles layer id}/{z}/{x}/{y}.png: one tile of the layer's MBTiles file. */
    private Object tile(Req r, Matcher m) throws Exception {
        return tileOf(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
    }

    private Object tileOf(String layerId, int z, int x, int y) throws Exception {
        File file = tileSets.get(layerId);
        if (file == null) {
            throw error(404, "No tile set " + layerId);
        }
        byte[] data = z > 30 ? null : Tiles.tile(file, z, x, y);
        if (data == null) {
            throw error(404, "No tile " + z + "/" + x + "/" + y + " in " + layerId);
        }
        return new Raw("image/png", data, null);
    }

    /** GET /wms/{mbtiles layer id}?request=GetMap&bbox=minx,miny,maxx,maxy (EPSG:3857): the tile that box covers. */
    private Object wms(Req r, Matcher m) throws Exception {
        if (!"GetMap".equalsIgnoreCase(r.query.get("request"))) {
            throw error(400, "Only request=GetMap is served");
        }
        String crs = r.query.getOrDefault("crs", r.query.getOrDefault("srs", "EPSG:3857"));
        if (!crs.equalsIgnoreCase("EPSG:3857") && !crs.equalsIgnoreCase("EPSG:900913")) {
            throw error(400, "Only EPSG:3857 is served, not " + crs);
        }
        String[] b = String.valueOf(r.query.get("bbox")).split(",");
        int[] tile = null;
        try {
            tile = b.length == 4 ? Tiles.tileOf(Double.parseDouble(b[0]), Double.parseDouble(b[1]),
                    Double.parseDouble(b[2]), Double.parseDouble(b[3])) : null;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        if (tile == null) {
            throw error(400, "bbox must be four numbers covering exactly one tile");
        }
        return tileOf(m.group(1), tile[0], tile[1], tile[2]);
    }

    // ---------------------------------------------------------------------------------------- places

    /**
     * GET /maps/api/place/autocomplete/json?key&input&location&radius (the map's place search, no auth): the seed's
     * places whose name or address holds the input, in the place service's prediction format.
     */
    private Object placePredictions(Req r, Matcher m) {
        String input = r.query.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Object p : list(settings, "places")) {
            Map<String, Object> place = asMap(p);
            String description = place.get("name") + ", " + place.get("address");
            if (!input.isEmpty() && description.toLowerCase(Locale.ROOT).contains(input)) {
                predictions.add(Map.of("description", description, "place_id", place.get("place_id"), "structured_formatting",
                        Map.of("main_text", place.get("name"), "secondary_text", place.get("address"))));
            }
        }
        return Map.of("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** GET /maps/api/place/details/json?key&placeid&fields: that place's name, address and location, or NOT_FOUND. */
    private Object placeDetails(Req r, Matcher m) {
        for (Object p : list(settings, "places")) {
            Map<String, Object> place = asMap(p);
            if (place.get("place_id").equals(r.query.get("placeid"))) {
                return Map.of("status", "OK", "result", Map.of("name", place.get("name"), "formatted_address", place.get("address"),
                        "geometry", Map.of("location", Map.of("lat", place.get("latitude"), "lng", place.get("longitude")))));
            }
        }
        return Map.of("status", "NOT_FOUND");
    }

    // ---------------------------------------------------------------------------------------- small helpers

    private Map<String, Object> form(Org org, String id) {
        Map<String, Object> form = org.forms.get(id);
        if (form == null) {
            throw error(404, "No form " + id);
        }
        return form;
    }

    /** A path the server serves ("/...") made absolute for the caller; any other value unchanged. */
    private static String absolute(Req r, String value) {
        return value != null && value.startsWith("/") ? r.base() + value : value;
    }

    private static List<Map<String, Object>> values(Map<String, Map<String, Object>> items) {
        return new ArrayList<>(items.values());
    }

    private static String contentType(String filename, String given) {
        if (given != null && !given.isEmpty() && !given.startsWith("multipart/")) {
            return given;
        }
        String guessed = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
        return guessed != null ? guessed : "application/octet-stream";
    }

    /** A name safe as one URL path segment: letters, digits, '.', '-' and '_' (others become '_'). */
    private static String safeName(String name) {
        String safe = String.valueOf(name).replaceAll("[^A-Za-z0-9._-]+", "_");
        return safe.isEmpty() ? "file" : safe;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Instant instant(String text) {
        try {
            return text == null ? null : Instant.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? cast(o) : null;
    }

    static List<Object> asList(Object o) {
        return o instanceof List ? cast(o) : new ArrayList<>();
    }

    static Map<String, Object> map(Map<String, Object> m, String key) {
        return m == null ? null : asMap(m.get(key));
    }

    static List<Object> list(Map<String, Object> m, String key) {
        return m == null ? new ArrayList<>() : asList(m.get(key));
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
