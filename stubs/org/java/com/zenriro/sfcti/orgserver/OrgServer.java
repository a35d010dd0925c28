// Stand-in for the Salesforce org (the org can't be had here), written for this app's tests and start.
package com.zenriro.sfcti.orgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working org on 127.0.0.1: OAuth (user-agent flow, refresh, identity URL) and the deskio
 * REST service (phones, commands, activeCalls, calls/batch, ubersync). It holds its data in memory,
 * loaded from a seed JSON file, and answers from what it holds and what it was sent.
 */
public class OrgServer {
    public static final String DEFAULT_SEED = "orgserver/seed.json";
    static final ObjectMapper JSON = new ObjectMapper();
    static final String CONTACT = "003", LEAD = "00Q", TASK = "00T", ACCOUNT = "001";
    static final Map<String, String> PREFIX_OF_TYPE = Map.of("Contact", CONTACT, "Lead", LEAD, "Task", TASK);
    static final Map<String, List<String>> FIELDS = Map.of(
            CONTACT, List.of("OwnerId", "AccountId", "Salutation", "FirstName", "LastName", "Description", "Title",
                    "Email", "Phone", "MobilePhone", "HomePhone", "OtherPhone", "Fax", "AssistantName",
                    "AssistantPhone", "Department", "Birthdate"),
            LEAD, List.of("OwnerId", "Salutation", "FirstName", "LastName", "Company", "Description", "Title", "Email",
                    "Phone", "MobilePhone", "Fax"),
            TASK, List.of("OwnerId", "WhoId", "AccountId", "WhatId", "Subject", "Description", "Status",
                    "ReminderDateTime", "IsReminderSet", "ActivityDate", "IsClosed", "CallType",
                    "CallDurationInSeconds", "CallDisposition"),
            ACCOUNT, List.of("Name", "Phone"));
    static final DateTimeFormatter DATE_TIME_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    static final DateTimeFormatter DATE_TIME_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'");
    static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?(T(\\d\\d:\\d\\d))?");

    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, Object> meta;
    private final int phoneLimit;
    private boolean packageInstalled;
    private final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
    private final Map<String, Long> seqs = new HashMap<>();
    private long seq;
    private long idCounter = 1000;
    private int pageSize = 50;
    private final Map<String, Map<String, Object>> phones = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> activeCalls = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> callReports = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Users given a package licence by setLicensed; the seed gives none. */
    private final Set<String> licensedUsers = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    public OrgServer() throws IOException {
        this(DEFAULT_SEED);
    }

    /** Loads the seed from a file path, or else from a class-path resource of that name. */
    @SuppressWarnings("unchecked")
    public OrgServer(String seedResourceOrFile) throws IOException {
        Map<String, Object> seed;
        File file = new File(seedResourceOrFile);
        if (file.isFile()) {
            seed = JSON.readValue(Files.readAllBytes(file.toPath()), Map.class);
        } else {
            InputStream in = OrgServer.class.getClassLoader().getResourceAsStream(seedResourceOrFile.replaceFirst("^/", ""));
            if (in == null) throw new IOException("No seed file or resource: " + seedResourceOrFile);
            try (in) {
                seed = JSON.readValue(in, Map.class);
            }
        }
        Map<String, Object> org = (Map<String, Object>) seed.get("org");
        phoneLimit = ((Number) org.get("phoneLimit")).intValue();
        packageInstalled = !Boolean.FALSE.equals(org.get("packageInstalled"));
        meta = (Map<String, Object>) seed.get("meta");
        for (Object u : (List<Object>) seed.get("users")) users.add((Map<String, Object>) u);
        for (Object p : (List<Object>) seed.get("phones")) {
            Map<String, Object> phone = new LinkedHashMap<>((Map<String, Object>) p);
            phones.put((String) phone.get("id"), phone);
        }
        for (String key : List.of("accounts", "contacts", "leads", "tasks")) {
            for (Object r : (List<Object>) seed.get(key)) {
                Map<String, Object> rec = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) r).entrySet()) {
                    rec.put(e.getKey(), e.getValue() instanceof String ? relativeDate((String) e.getValue()) : e.getValue());
                }
                rec.putIfAbsent("IsDeleted", false);
                derive(((String) rec.get("Id")).substring(0, 3), rec);
                records.put((String) rec.get("Id"), rec);
                seqs.put((String) rec.get("Id"), ++seq);
            }
        }
    }

    /** "today", "today-2", "today+1T09:30" (local time) become a date or a UTC date-time. */
    static String relativeDate(String value) {
        Matcher m = RELATIVE_DATE.matcher(value);
        if (!m.matches()) return value;
        LocalDate date = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
        if (m.group(3) == null) return date.toString();
        return date.atTime(LocalTime.parse(m.group(3))).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME_OUT);
    }

    // ---- life cycle ----

    public void start() throws IOException {
        start(0);
    }

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        OrgServer server = new OrgServer(args.length > 1 ? args[1] : DEFAULT_SEED);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- read access and org-side changes for tests ----

    public synchronized List<Map<String, Object>> getUsers() { return copies(users); }
    public synchronized List<Map<String, Object>> getPhones() { return copies(phones.values()); }
    public synchronized List<Map<String, Object>> getActiveCalls() { return copies(activeCalls.values()); }
    public synchronized List<Map<String, Object>> getCallReports() { return copies(callReports.values()); }

    /** Command id to the status the phone reported, for the commands that got one. */
    public synchronized Map<String, String> getCommandResults() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, Object> c : commands.values()) if (c.get("status") != null) out.put((String) c.get("id"), (String) c.get("status"));
        return out;
    }

    public synchronized Map<String, Object> getRecord(String id) {
        return records.containsKey(id) ? new LinkedHashMap<>(records.get(id)) : null;
    }

    /** All records whose id starts with the prefix (003, 00Q, 00T, 001), deleted ones included. */
    public synchronized List<Map<String, Object>> getRecords(String prefix) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) if (e.getKey().startsWith(prefix)) out.add(new LinkedHashMap<>(e.getValue()));
        return out;
    }

    /** Creates a record on the org side, owned by the first user unless OwnerId is given. */
    public synchronized String createRecord(String prefix, Map<String, Object> fields) {
        return write((String) users.get(0).get("user_id"), prefix, null, fields, Collections.emptyMap());
    }

    /** Changes fields on the org side (a null value clears one); the next sync brings the record. */
    public synchronized void changeRecord(String id, Map<String, Object> fields) {
        write(null, id.substring(0, 3), id, fields, Collections.emptyMap());
    }

    /** Deletes a contact, lead or task on the org side; the next sync sends it with IsDeleted:true. */
    public synchronized void deleteRecord(String id) {
        write(null, id.substring(0, 3), id, Map.of("IsDeleted", true), Collections.emptyMap());
    }

    /** An administrator adds a phone for the first user, past the limit; returns its id. */
    public synchronized String addPhone(String uniqueId, String name) {
        Map<String, Object> phone = newPhone((String) users.get(0).get("user_id"), uniqueId);
        phone.put("name", name);
        return (String) phone.get("id");
    }

    /** An administrator removes a phone; its later requests get PHONE_GONE. */
    public synchronized void removePhone(String id) { phones.remove(id); }

    /** A command the org pushes to a phone; returns the push payload (id, phoneId, type, fields). */
    public synchronized Map<String, String> createCommand(String phoneId, String type, Map<String, String> fields) {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("id", newId("a0C"));
        payload.put("phoneId", phoneId);
        payload.put("type", type);
        payload.putAll(fields);
        commands.put(payload.get("id"), new LinkedHashMap<>(payload));
        return payload;
    }

    /** Makes every access token issued so far invalid (401); refresh tokens stay good. */
    public synchronized void expireAccessTokens() { accessTokens.clear(); }
    /** Revokes every refresh token, so that a token refresh is refused (400 invalid_grant). */
    public synchronized void revokeRefreshTokens() { refreshTokens.clear(); }
    public synchronized void setPageSize(int pageSize) { this.pageSize = pageSize; }
    /** false: the deskio package is missing, every apexrest call answers 404 NOT_FOUND. */
    public synchronized void setPackageInstalled(boolean installed) { packageInstalled = installed; }
    /** The only way a user gets a package licence; without one, phone registration answers 500. */
    public synchronized void setLicensed(String userId, boolean licensed) {
        if (licensed) licensedUsers.add(userId); else licensedUsers.remove(userId);
    }

    static List<Map<String, Object>> copies(Iterable<Map<String, Object>> maps) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : maps) out.add(new LinkedHashMap<>(m));
        return out;
    }

    // ---- HTTP ----

    record Reply(int status, Object json, String html, String location) {}

    static class OrgError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        OrgError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, body,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (OrgError e) {
            reply = error(e.status, e.code, e.getMessage(), null);
        } catch (Exception e) {
            reply = error(500, "UNKNOWN_EXCEPTION", e.toString(), null);
        }
        byte[] out = reply.html != null ? reply.html.getBytes(StandardCharsets.UTF_8)
                : reply.json != null ? JSON.writeValueAsBytes(reply.json) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", reply.html != null ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static Reply ok(Object json) { return new Reply(200, json, null, null); }

    static Reply error(int status, String code, String message, Map<String, Object> extra) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("message", message);
        e.put("errorCode", code);
        if (extra != null) e.putAll(extra);
        return new Reply(status, List.of(e), null, null);
    }

    @SuppressWarnings("unchecked")
    private Reply route(String method, String path, Map<String, String> q, byte[] body, String auth) throws IOException {
        if (path.equals("/services/oauth2/authorize")) return authorize(q);
        if (path.equals("/services/oauth2/success")) return new Reply(200, null, "<html><body><p>Signed in.</p></body></html>", null);
        if (path.equals("/services/oauth2/token")) return token(q);
        String userId = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (userId == null) return error(401, "INVALID_SESSION_ID", "Session expired or invalid", null);
        String[] p = path.split("/");
        if (p.length == 4 && p[1].equals("id")) return identity(p[2], p[3]);
        if (!path.startsWith("/services/apexrest/")) return error(404, "NOT_FOUND", "The requested resource does not exist", null);
        if (!packageInstalled || !path.startsWith("/services/apexrest/deskio/")) {
            return error(404, "NOT_FOUND", "Could not find a match for URL " + path.substring(18), null);
        }
        if (!method.equals("POST")) return error(405, "METHOD_NOT_ALLOWED", "HTTP Method '" + method + "' not allowed. Allowed are POST", null);
        Map<String, Object> b;
        try {
            b = body.length == 0 ? new HashMap<>() : JSON.readValue(body, Map.class);
        } catch (IOException e) {
            return error(400, "JSON_PARSER_ERROR", e.getMessage(), null);
        }
        String rest = path.substring("/services/apexrest/deskio/".length());
        String[] r = rest.split("/");
        String id = r.length > 1 ? r[1] : null;
        switch (r[0]) {
            case "phones": return phones(userId, id, b);
            case "commands": return command(id, b);
            case "activeCalls": return activeCall(userId, id, b);
            case "calls": if ("batch".equals(id)) return callsBatch(userId, b); break;
            case "2014-10": if ("ubersync".equals(id)) return ubersync(userId, q, b); break;
        }
        return error(404, "NOT_FOUND", "Could not find a match for URL /deskio/" + rest, null);
    }

    // ---- OAuth ----

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Map<String, Object> user(String userId) {
        for (Map<String, Object> u : users) if (u.get("user_id").equals(userId)) return u;
        return null;
    }

    private String identityUrl(Map<String, Object> user) {
        return getBaseUrl() + "/id/" + user.get("organization_id") + "/" + user.get("user_id");
    }

    private String newAccessToken(Map<String, Object> user) {
        String token = user.get("organization_id") + "!" + token();
        accessTokens.put(token, (String) user.get("user_id"));
        return token;
    }

    /** Signs in the user named by login_hint (username), or the first user, at once. */
    private Reply authorize(Map<String, String> q) {
        String redirect = q.get("redirect_uri");
        if (redirect == null || !"token".equals(q.get("response_type")) || q.get("client_id") == null) {
            return new Reply(400, null, "<html><body><p>error=invalid_request</p></body></html>", null);
        }
        // Signs the user in at once, with no login page, password or approval screen, unlike
        // Salesforce, which redirects only after the user has logged in and allowed the app. A
        // login_hint that matches no username leaves the first user signed in.
        Map<String, Object> user = users.get(0);
        for (Map<String, Object> u : users) if (u.get("username").equals(q.get("login_hint"))) user = u;
        String refresh = token();
        refreshTokens.put(refresh, (String) user.get("user_id"));
        // The app cuts each value at the next '&', so the keys it reads never come last.
        String fragment = "access_token=" + newAccessToken(user) + "&refresh_token=" + refresh
                + "&instance_url=" + getBaseUrl() + "&id=" + identityUrl(user)
                + "&issued_at=" + System.currentTimeMillis() + "&signature=" + token()
                + "&scope=api%20refresh_token&token_type=Bearer";
        // Any state parameter sent to authorize is dropped, unlike Salesforce, which hands it back
        // in the redirect fragment.
        return new Reply(302, null, null, redirect + "#" + fragment);
    }

    private Reply token(Map<String, String> q) {
        Map<String, Object> e = new LinkedHashMap<>();
        // Only the refresh_token grant is served. Salesforce also accepts other grants, such as
        // authorization_code and password, which get unsupported_grant_type here.
        if (!"refresh_token".equals(q.get("grant_type"))) {
            e.put("error", "unsupported_grant_type");
            e.put("error_description", "grant type not supported");
            return new Reply(400, e, null, null);
        }
        // The request's client_id is neither read nor checked, unlike Salesforce, whose refresh
        // grant requires the client_id of the connected app.
        String userId = refreshTokens.get(q.get("refresh_token"));
        if (userId == null) {
            e.put("error", "invalid_grant");
            e.put("error_description", "expired access/refresh token");
            return new Reply(400, e, null, null);
        }
        Map<String, Object> user = user(userId);
        e.put("access_token", newAccessToken(user));
        e.put("signature", token());
        e.put("scope", "api refresh_token");
        e.put("instance_url", getBaseUrl());
        e.put("id", identityUrl(user));
        e.put("token_type", "Bearer");
        e.put("issued_at", String.valueOf(System.currentTimeMillis()));
        return ok(e);
    }

    private Reply identity(String orgId, String userId) {
        Map<String, Object> user = user(userId);
        if (user == null || !user.get("organization_id").equals(orgId)) return error(404, "NOT_FOUND", "Bad_Id", null);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", identityUrl(user));
        // Gives only these few identity fields, whereas the identity response from Salesforce
        // carries more, such as its urls map.
        for (String k : List.of("user_id", "organization_id", "username", "display_name", "email")) out.put(k, user.get(k));
        out.put("active", true);
        out.put("user_type", "STANDARD");
        return ok(out);
    }

    // ---- deskio: phones, commands, active calls, call reports ----

    private String newId(String prefix) {
        String id;
        do id = String.format("%s5g%010dAAA", prefix, ++idCounter);
        while (records.containsKey(id) || phones.containsKey(id) || activeCalls.containsKey(id) || commands.containsKey(id));
        return id;
    }

    private Map<String, Object> newPhone(String userId, String uniqueId) {
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("id", newId("a0B"));
        phone.put("userId", userId);
        phone.put("uniqueId", uniqueId);
        phones.put((String) phone.get("id"), phone);
        return phone;
    }

    /** The user's phone of that id; a removed or unknown one answers 404 PHONE_GONE. */
    private Map<String, Object> phone(String userId, Object phoneId) {
        Map<String, Object> phone = phones.get(phoneId);
        if (phone == null || !phone.get("userId").equals(userId)) {
            throw new OrgError(404, "PHONE_GONE", "This phone has been removed from Salesforce");
        }
        return phone;
    }

    /** POST phones/ registers (or re-registers a uniqueId); POST phones/{id} updates a known phone. */
    private Reply phones(String userId, String id, Map<String, Object> b) {
        if (!licensedUsers.contains(userId)) {
            return error(500, "APEX_ERROR", "No Ringbridge licence is assigned to this user. Ask your administrator for one.", null);
        }
        Map<String, Object> phone = null;
        if (id == null) {
            if (b.get("uniqueId") == null) return error(400, "REQUIRED_FIELD_MISSING", "uniqueId is required", null);
            for (Map<String, Object> p : phones.values()) if (p.get("userId").equals(userId) && p.get("uniqueId").equals(b.get("uniqueId"))) phone = p;
        } else {
            phone = phone(userId, id);
        }
        List<Map<String, Object>> others = new ArrayList<>();
        for (Map<String, Object> p : phones.values()) if (p.get("userId").equals(userId) && p != phone) others.add(p);
        if (others.size() >= phoneLimit) {
            if (!Boolean.TRUE.equals(b.get("forced"))) {
                return error(400, "TOO_MANY_PHONES", "The limit of " + phoneLimit + " phone(s) is reached",
                        Map.of("phoneName", String.valueOf(others.get(0).get("name"))));
            }
            while (others.size() >= phoneLimit) phones.remove(others.remove(0).get("id"));
        }
        if (phone == null) phone = newPhone(userId, (String) b.get("uniqueId"));
        for (String k : List.of("name", "appVersion", "gcmRegistrationId")) if (b.containsKey(k)) phone.put(k, b.get(k));
        return ok(Map.of("id", phone.get("id")));
    }

    private Reply command(String id, Map<String, Object> b) {
        Map<String, Object> command = commands.get(id);
        if (command == null) return error(404, "NOT_FOUND", "No command with id " + id, null);
        command.put("status", b.get("status"));
        return ok(Map.of());
    }

    /** Stores the event times (now minus the deltas, in epoch ms) as ringingTime/connectedTime/finishedTime. */
    private Reply activeCall(String userId, String id, Map<String, Object> b) {
        Map<String, Object> call;
        if (id == null) {
            phone(userId, b.get("phoneId"));
            call = new LinkedHashMap<>();
            call.put("id", newId(TASK));
            call.put("userId", userId);
            call.put("phoneId", b.get("phoneId"));
            call.put("incoming", b.get("incoming"));
            call.put("phoneNumber", b.get("phoneNumber"));
            activeCalls.put((String) call.get("id"), call);
        } else {
            call = activeCalls.get(id);
            if (call == null) return error(404, "NOT_FOUND", "No active call with id " + id, null);
        }
        long now = System.currentTimeMillis();
        for (String k : List.of("ringing", "connected", "finished")) {
            if (b.get(k + "Delta") instanceof Number) call.put(k + "Time", now - ((Number) b.get(k + "Delta")).longValue());
        }
        return ok(Map.of("id", call.get("id")));
    }

    @SuppressWarnings("unchecked")
    private Reply callsBatch(String userId, Map<String, Object> b) {
        String phoneId = (String) phone(userId, b.get("phoneId")).get("id");
        for (Object o : (List<Object>) b.getOrDefault("create", List.of())) {
            Map<String, Object> report = new LinkedHashMap<>((Map<String, Object>) o);
            report.put("phoneId", phoneId);
            callReports.put(phoneId + "/" + report.get("uniqueId"), report);
        }
        for (Object uniqueId : (List<Object>) b.getOrDefault("remove", List.of())) callReports.remove(phoneId + "/" + uniqueId);
        return ok(Map.of());
    }

    // ---- records and ubersync ----

    /**
     * Creates (id null) or changes a record from the given fields; a null value clears a field,
     * IsDeleted:true deletes. References may name temporary ids created earlier in the same request.
     */
    private String write(String ownerId, String prefix, String id, Map<String, Object> in, Map<String, String> temp) {
        if (!FIELDS.containsKey(prefix)) throw new OrgError(400, "INVALID_TYPE", "Unknown record type " + prefix);
        Map<String, Object> old = id == null ? null : records.get(id);
        if (id != null && (old == null || !id.startsWith(prefix))) throw new OrgError(400, "INVALID_ID_FIELD", "invalid record id: " + id);
        boolean delete = Boolean.TRUE.equals(in.get("IsDeleted"));
        if (old != null && Boolean.TRUE.equals(old.get("IsDeleted"))) {
            if (delete) return id;
            throw new OrgError(400, "ENTITY_IS_DELETED", "entity is deleted");
        }
        // Accounts can never be deleted here, unlike Salesforce, where an account record may be
        // deleted.
        if (delete && prefix.equals(ACCOUNT)) throw new OrgError(400, "INVALID_OPERATION", "accounts are not deleted here");
        Map<String, Object> rec = old == null ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
        if (old == null) {
            id = newId(prefix);
            rec.put("Id", id);
            rec.put("IsDeleted", false);
            if (!prefix.equals(ACCOUNT)) rec.put("OwnerId", ownerId);
        }
        if (delete) {
            rec.put("IsDeleted", true);
        } else {
            for (String field : FIELDS.get(prefix)) {
                if (!in.containsKey(field)) continue;
                Object value = value(field, in.get(field), temp);
                if (value == null) rec.remove(field); else rec.put(field, value);
            }
            derive(prefix, rec);
        }
        records.put(id, rec);
        seqs.put(id, ++seq);
        if (prefix.equals(ACCOUNT)) {
            for (Map<String, Object> r : records.values()) if (id.equals(r.get("AccountId"))) seqs.put((String) r.get("Id"), ++seq);
        }
        return id;
    }

    /** Checks and converts one incoming field value to what the org stores. */
    private Object value(String field, Object v, Map<String, String> temp) {
        if (v == null) return null;
        try {
            switch (field) {
                case "IsReminderSet": case "IsClosed":
                    if (!(v instanceof Boolean)) throw new IllegalArgumentException();
                    return v;
                case "CallDurationInSeconds": return ((Number) v).intValue();
                case "ActivityDate": case "Birthdate": return LocalDate.parse((String) v).toString();
                case "ReminderDateTime": {
                    TemporalAccessor t = DATE_TIME_IN.parse((String) v);
                    OffsetDateTime time = t.isSupported(ChronoField.OFFSET_SECONDS) ? OffsetDateTime.from(t)
                            : LocalDateTime.from(t).atOffset(ZoneOffset.UTC);
                    return time.withOffsetSameInstant(ZoneOffset.UTC).format(DATE_TIME_OUT);
                }
                case "WhoId": case "AccountId": {
                    String ref = temp.getOrDefault((String) v, (String) v);
                    Map<String, Object> target = records.get(ref);
                    boolean ok = target != null && !Boolean.TRUE.equals(target.get("IsDeleted"))
                            && (field.equals("WhoId") ? ref.startsWith(CONTACT) || ref.startsWith(LEAD) : ref.startsWith(ACCOUNT));
                    if (!ok) throw new OrgError(400, "INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id: " + field + "=" + v);
                    return ref;
                }
                // Every other field, WhatId, OwnerId and Email among them, is stored as text
                // without any check. Salesforce, by contrast, refuses an id that names no fitting
                // record and refuses a malformed email address.
                default: return v.toString();
            }
        } catch (OrgError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new OrgError(400, "INVALID_TYPE_ON_FIELD_IN_RECORD", field + ": value not of required type: " + v);
        }
    }

    /** The org's own rules: persons need LastName and get Name; a task's status decides IsClosed. */
    private void derive(String prefix, Map<String, Object> rec) {
        // A lead needs only LastName here, while Salesforce by default also requires Company on a
        // lead.
        if (prefix.equals(CONTACT) || prefix.equals(LEAD)) {
            if (rec.get("LastName") == null) throw new OrgError(400, "REQUIRED_FIELD_MISSING", "Required fields are missing: [LastName]");
            rec.put("Name", rec.get("FirstName") == null ? rec.get("LastName") : rec.get("FirstName") + " " + rec.get("LastName"));
        } else if (prefix.equals(TASK)) {
            for (Object s : (List<?>) meta.get("taskStatuses")) {
                Map<?, ?> status = (Map<?, ?>) s;
                if (status.get("MasterLabel").equals(rec.get("Status"))) rec.put("IsClosed", status.get("IsClosed"));
            }
            rec.putIfAbsent("IsClosed", false);
            rec.putIfAbsent("IsReminderSet", false);
        }
    }

    @SuppressWarnings("unchecked")
    private Reply ubersync(String userId, Map<String, String> q, Map<String, Object> b) {
        long since = 0;
        try {
            if (q.get("next") != null) since = Long.parseLong(q.get("next"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        if (since > seq) since = 0;
        List<Object> updates = (List<Object>) b.getOrDefault("updates", List.of());
        Object[] results = new Object[updates.size()];
        Map<String, String> temp = new HashMap<>();
        Set<String> touched = new HashSet<>();
        // Persons first, so that tasks may name persons created in the same request.
        for (boolean tasks : new boolean[] {false, true}) {
            for (int i = 0; i < updates.size(); i++) {
                Map<String, Object> u = (Map<String, Object>) updates.get(i);
                if ("Task".equals(u.get("!type")) != tasks) continue;
                Map<String, Object> result = new LinkedHashMap<>();
                try {
                    String prefix = PREFIX_OF_TYPE.get(String.valueOf(u.get("!type")));
                    if (prefix == null) throw new OrgError(400, "INVALID_TYPE", "sObject type '" + u.get("!type") + "' is not supported");
                    String tempId = u.containsKey("$$Id") ? "$" + u.get("$$Id") : (String) u.get("$Id");
                    String id = write(userId, prefix, tempId != null ? null : (String) u.get("Id"), u, temp);
                    if (tempId != null) temp.put(tempId, id);
                    touched.add(id);
                    result.put("id", id);
                    result.put("errors", List.of());
                } catch (OrgError e) {
                    result.put("id", null);
                    result.put("errors", List.of(Map.of("statusCode", e.code, "message", e.getMessage())));
                }
                results[i] = result;
            }
        }
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
            String id = e.getKey();
            boolean deleted = Boolean.TRUE.equals(e.getValue().get("IsDeleted"));
            if (!id.startsWith(ACCOUNT) && seqs.get(id) > since && !touched.contains(id) && !(since == 0 && deleted)) changed.add(id);
        }
        changed.sort((x, y) -> Long.compare(seqs.get(x), seqs.get(y)));
        boolean more = changed.size() > pageSize;
        if (more) changed = changed.subList(0, pageSize);
        Map<String, Object> out = new LinkedHashMap<>();
        if ("1".equals(q.get("meta"))) out.put("meta", meta);
        out.put("x_updates", Arrays.asList(results));
        out.put("more", more);
        out.put("next", String.valueOf(more ? seqs.get(changed.get(changed.size() - 1)) : seq));
        for (String[] kind : new String[][] {{"contacts", CONTACT}, {"leads", LEAD}, {"tasks", TASK}}) {
            List<Object> list = new ArrayList<>();
            for (String id : changed) if (id.startsWith(kind[1])) list.add(view(records.get(id)));
            out.put(kind[0], list);
        }
        return ok(out);
    }

    /** A record as the org sends it: never a null value, Account and Who embedded beside their ids. */
    private Map<String, Object> view(Map<String, Object> rec) {
        Map<String, Object> out = new LinkedHashMap<>();
        String id = (String) rec.get("Id");
        out.put("Id", id);
        out.put("IsDeleted", rec.get("IsDeleted"));
        if (Boolean.TRUE.equals(rec.get("IsDeleted"))) return out;
        for (String field : FIELDS.get(id.substring(0, 3))) {
            Object value = rec.get(field);
            if (value == null) continue;
            out.put(field, value);
            if (field.equals("LastName")) out.put("Name", rec.get("Name"));
            if (field.equals("AccountId")) {
                Map<String, Object> account = records.get(value);
                Map<String, Object> a = new LinkedHashMap<>();
                for (String k : List.of("Id", "Name", "Phone")) if (account.get(k) != null) a.put(k, account.get(k));
                out.put("Account", a);
            }
            if (field.equals("WhoId")) {
                Map<String, Object> who = records.get(value);
                Map<String, Object> w = new LinkedHashMap<>();
                for (String k : List.of("Id", "Name", "FirstName", "LastName")) if (who.get(k) != null) w.put(k, who.get(k));
                out.put("Who", w);
            }
        }
        return out;
    }
}
