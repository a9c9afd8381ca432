/*
 * Stand-in for the training platform's web API and for the vendor's host, for runs and tests here.
 * It is not the real service: it was written from the app's callers and model classes, and it works
 * from the data in stubserver/data.json (a class path resource) and the courseware files under
 * stubserver/files/, keeping everything the app sends in memory.
 *
 *   API        <anything>/Api/<Module/Action>   (POST form in UTF-8, or GET; ?time= ignored)
 *   vendor     /NetTrmp/PhoneStudy/[cnpc/]companyurl.json, [cnpc/]appinfo.json, UploadUseInfo.ashx
 *   files      /files/<name>                    (with Content-Length; unknown name: 404; see stallNextFile)
 *
 * Replies are {"status":..,"msg":..,"data":..} (status 0 ok, 1 message, 2 unknown tokenid) as
 * application/json; charset=utf-8; companyurl.json and appinfo.json are bare, as the app reads them.
 * Data keys that start with "_" are internal and never sent; strings that start with "/files/" go
 * out with this server's own http://host:port in front. Start: StubServer.start(host, port), or
 * main [port] (127.0.0.1, port 8074 by default).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    private interface Route {
        JsonObject run(String user, Map<String, String> p);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Upload paths as kept for {@link #uploads(String)}. */
    private static final Set<String> UPLOADS = Set.of("Course/UpdateProcess", "Task/UpdateProcess",
            "TK/UpdateProcess", "Course/UploadWareTest", "UploadUseInfo.ashx");

    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1000);
    private final AtomicBoolean stall = new AtomicBoolean();
    private HttpServer server;
    private ExecutorService pool;
    private String self;

    // State, in memory: keys "user|id" where per user.
    private final Map<String, String> tokens = new HashMap<>();            // tokenid -> user
    private final Set<String> joined = new HashSet<>();                     // user|surveyid
    private final Map<String, JsonObject> answers = new HashMap<>();        // user|surveyid -> answers
    private final Map<String, JsonObject> checks = new HashMap<>();         // checkid -> exam check
    private final Set<String> examsTaken = new HashSet<>();                 // user|examid
    private final Map<String, JsonObject> pointResults = new HashMap<>();   // resultid -> point result
    private final Map<String, int[]> contents = new HashMap<>();            // user|contentid -> {complete, stars}
    private final Map<String, Integer> agrees = new HashMap<>();            // user|messageid -> 1 / 2
    private final List<String[]> uploadOwners = new ArrayList<>();          // {user, path}, parallel to uploadRows
    private final List<JsonElement> uploadRows = new ArrayList<>();

    private StubServer(JsonObject data) {
        this.data = data;
        prepare();
        route("Login/login", (u, p) -> login(p));
        route("Login/GetModules", (u, p) -> ok(data.get("modules")));
        route("Login/ModifyPassword", this::modifyPassword);
        route("Setting/GetTypeList", this::typeList);
        route("Setting/GetTypeContantList", this::typeContentList);
        route("Course/GetList", (u, p) -> itemList(u, p, "courses", "coursename", true));
        route("Course/GetDetail", (u, p) -> detail(find("courses", "courseid", p.get("courseid")), "课程不存在"));
        route("Course/GetPractice", (u, p) -> practice(p.get("id")));
        route("TK/GetList", (u, p) -> itemList(u, p, "banks", "tkname", false));
        route("TK/GetDetail", (u, p) -> detail(find("banks", "tkid", p.get("tkid")), "题库不存在"));
        route("TK/GetQuestion", this::bankQuestions);
        route("Task/GetList", (u, p) -> ok(commonList(arr("tasks"), arr("tasks").size())));
        route("Task/GetDetail", (u, p) -> detail(find("tasks", "taskid", p.get("taskid")), "任务不存在"));
        route("Exam/GetList", this::examList);
        route("Exam/GetDetail", (u, p) -> examDetail(u, p.get("examid")));
        route("Exam/GetContent", this::examContent);
        route("Exam/SubmitExam", this::submitExam);
        route("Exam/GetExamCheck", this::examCheck);
        route("Survey/GetList", this::surveyList);
        route("Survey/GetSurveyDetail", this::surveyDetail);
        route("Survey/GetSurveyContent", this::surveyContent);
        route("Survey/SubmitSurvey", this::submitSurvey);
        route("Survey/getTestDetail", this::testDetail);
        route("Survey/GetTestContent", this::testContent);
        route("Survey/SubmitTest", this::submitTest);
        route("Message/GetList", (u, p) -> ok(commonList(arr("messages"), arr("messages").size())));
        route("Message/SubmitAgreeList", this::agree);
        route("PointTest/GetList", this::pointList);
        route("PointTest/GetDetail", this::pointDetail);
        route("PointTest/GetContent", this::pointContent);
        route("PointTest/Submit", this::pointSubmit);
        route("PointTest/GetResult", this::pointResult);
        for (String path : UPLOADS) {
            route(path, (u, p) -> upload(u, path, p.get("list")));
        }
    }

    // ---------------------------------------------------------------- life cycle and test hooks

    /** Starts on host:port (port 0 = a free port), with the data from the class path. */
    public static StubServer start(String host, int port) throws IOException {
        StubServer s = new StubServer(loadData());
        s.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.server.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.self = "http://" + (host.equals("0.0.0.0") ? "127.0.0.1" : host) + ":" + s.port();
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Rows posted in `list` to one upload path (e.g. "Course/UpdateProcess", "UploadUseInfo.ashx"), all users, oldest first. */
    public synchronized List<JsonElement> uploads(String path) {
        List<JsonElement> out = new ArrayList<>();
        for (int i = 0; i < uploadRows.size(); i++) {
            if (uploadOwners.get(i)[1].equalsIgnoreCase(path)) {
                out.add(uploadRows.get(i).deepCopy());
            }
        }
        return out;
    }

    /** The next file reply sends half its bytes, then nothing more until the server stops. */
    public void stallNextFile() {
        stall.set(true);
    }

    /** Forgets every token handed out, so the next call with one gets status 2. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8074;
        StubServer s = start("127.0.0.1", port);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.port()
                + "/  (company URL for the app: http://127.0.0.1:" + s.port() + ", API at /Api/)");
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/data.json")) {
            if (in == null) {
                throw new IOException("class path resource stubserver/data.json not found");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void route(String path, Route r) {
        routes.put(path.toLowerCase(Locale.ROOT), r);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();   // absolute URIs through a proxy too
            String lower = path.toLowerCase(Locale.ROOT);
            int api = lower.indexOf("/api/");
            int vendor = lower.indexOf("/nettrmp/phonestudy/");
            if (lower.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else if (api >= 0) {
                sendApi(ex, path.substring(api + 5).trim());
            } else if (vendor >= 0) {
                String tail = lower.substring(vendor + "/nettrmp/phonestudy/".length()).trim();
                if (tail.startsWith("cnpc/")) {
                    tail = tail.substring(5);
                }
                if (tail.equals("companyurl.json")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : arr("companylist")) {
                        JsonObject c = new JsonObject();
                        c.addProperty("name", str(e, "name"));
                        c.addProperty("url", self + str(e, "path"));
                        list.add(c);
                    }
                    send(ex, 200, list);
                } else if (tail.equals("appinfo.json")) {
                    send(ex, 200, render(data.get("appinfo")));
                } else if (tail.equals("uploaduseinfo.ashx")) {
                    sendApi(ex, "UploadUseInfo.ashx");
                } else {
                    send(ex, 404, fail(1, "未知地址"));
                }
            } else {
                send(ex, 404, fail(1, "未知地址"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, fail(1, "服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    private void sendApi(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = params(ex);
        String key = name.toLowerCase(Locale.ROOT);
        Route r = routes.get(key);
        if (r == null) {
            send(ex, 404, fail(1, "未知接口：" + name));
            return;
        }
        JsonObject reply;
        synchronized (this) {
            String user = tokens.get(p.getOrDefault("tokenid", ""));
            boolean open = key.equals("login/login") || key.equals("login/getmodules") || key.equals("uploaduseinfo.ashx");
            reply = user == null && !open ? fail(2, "用户尚未登录") : r.run(user == null ? "" : user, p);
        }
        send(ex, 200, reply);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] body = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")) {
            try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/files/" + name)) {
                body = in == null ? null : in.readAllBytes();
            }
        }
        if (body == null) {
            send(ex, 404, fail(1, "文件不存在"));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = Map.of("pdf", "application/pdf", "mp4", "video/mp4", "png", "image/png",
                "html", "text/html; charset=utf-8", "htm", "text/html; charset=utf-8")
                .getOrDefault(ext, "application/octet-stream");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);   // a fixed length: neither chunked nor gzipped
        try (OutputStream out = ex.getResponseBody()) {
            if (stall.getAndSet(false)) {
                out.write(body, 0, body.length / 2);
                out.flush();
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, JsonElement reply) throws IOException {
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- replies and data helpers

    private JsonObject ok(JsonElement data) {
        return ok(data, "");
    }

    private JsonObject ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        o.add("data", render(data));
        return o;
    }

    private static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", null);
        return o;
    }

    /** A copy for sending: "_" keys dropped, "/files/..." made absolute. */
    private JsonElement render(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    o.add(en.getKey(), render(en.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(render(x)));
            return a;
        }
        JsonPrimitive pr = e.getAsJsonPrimitive();
        return pr.isString() && pr.getAsString().startsWith("/files/") ? new JsonPrimitive(self + pr.getAsString()) : pr;
    }

    private JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private JsonObject find(String list, String idKey, String id) {
        for (JsonElement e : arr(list)) {
            if (str(e, idKey).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String name) {
        for (JsonElement e : arr("users")) {
            if (str(e, "username").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject detail(JsonObject item, String missing) {
        return item == null ? fail(1, missing) : ok(item);
    }

    private static JsonObject commonList(JsonArray list, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("totalnum", total);
        o.addProperty("count", total);
        o.add("list", list);
        return o;
    }

    private static JsonArray page(List<JsonObject> items, int size, int index) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, index) * size; size > 0 && i < items.size() && i < (index + 1) * size; i++) {
            a.add(items.get(i));
        }
        return a;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    /** The company (top level) an id of the "company" tree belongs to. */
    private String topCompany(String id) {
        for (JsonElement c : arr("companies")) {
            if (str(c, "classifyid").equals(id)) {
                return id;
            }
            for (JsonElement d : arr(c.getAsJsonObject(), "children")) {
                if (str(d, "classifyid").equals(id)) {
                    return str(c, "classifyid");
                }
            }
        }
        return id;
    }

    private String companyName(String id) {
        for (JsonElement c : arr("companies")) {
            if (str(c, "classifyid").equals(id)) {
                return str(c, "classifyname");
            }
            for (JsonElement d : arr(c.getAsJsonObject(), "children")) {
                if (str(d, "classifyid").equals(id)) {
                    return str(d, "classifyname");
                }
            }
        }
        return "";
    }

    /** Groups of a category (the company tree for "company"), children never null. */
    private JsonArray groups(String classifyid) {
        JsonArray g = "company".equals(classifyid) ? arr("companies")
                : data.getAsJsonObject("classifycontent").has(classifyid)
                ? data.getAsJsonObject("classifycontent").getAsJsonArray(classifyid) : new JsonArray();
        for (JsonElement e : g) {
            if (!e.getAsJsonObject().has("children")) {
                e.getAsJsonObject().add("children", new JsonArray());
            }
        }
        return g;
    }

    /** Derived fields, once: company names, bank question counts, course ids on sections, point contents. */
    private void prepare() {
        for (String list : List.of("courses", "banks", "tasks", "exams", "surveys", "pointtests")) {
            for (JsonElement e : arr(list)) {
                JsonObject o = e.getAsJsonObject();
                String name = companyName(str(o, "_companyid"));
                o.addProperty(list.equals("pointtests") ? "company" : "companyname", name);
            }
        }
        for (JsonElement b : arr("banks")) {
            b.getAsJsonObject().addProperty("totalnum", arr(b.getAsJsonObject(), "_questions").size());
        }
        for (JsonElement e : arr("users")) {
            e.getAsJsonObject().addProperty("companyname", companyName(str(e, "companyid")));
        }
    }

    // ---------------------------------------------------------------- login and settings

    private JsonObject login(Map<String, String> p) {
        JsonObject u = user(p.getOrDefault("username", ""));
        if (u == null || !str(u, "password").equals(p.get("password"))) {
            return fail(1, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(u, "username"));
        JsonObject d = new JsonObject();
        d.addProperty("tokenid", token);
        d.addProperty("realname", str(u, "realname"));
        d.addProperty("companyname", str(u, "companyname"));
        d.addProperty("headurl", str(u, "headurl"));
        return ok(d, "登录成功");
    }

    /** result 2: wrong old password; 1: empty new password; 0: changed. */
    private JsonObject modifyPassword(String user, Map<String, String> p) {
        JsonObject u = user(user);
        int result;
        if (!str(u, "password").equals(p.get("oldpassword"))) {
            result = 2;
        } else if (p.getOrDefault("newpassword", "").isEmpty()) {
            result = 1;
        } else {
            u.addProperty("password", p.get("newpassword"));
            result = 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", result);
        return ok(d, result == 0 ? "修改成功" : result == 2 ? "原始密码错误" : "修改失败");
    }

    private JsonObject typeList(String user, Map<String, String> p) {
        JsonObject all = data.getAsJsonObject("classify");
        JsonArray list = all.has(p.getOrDefault("type", "")) ? all.getAsJsonArray(p.get("type")) : new JsonArray();
        JsonObject d = commonList(list, list.size());
        d.add("classify", list);
        return ok(d);
    }

    private JsonObject typeContentList(String user, Map<String, String> p) {
        JsonArray g = groups(p.getOrDefault("classifyid", ""));
        return ok(commonList(g, g.size()));
    }

    // ---------------------------------------------------------------- courses and banks

    /**
     * Course/GetList and TK/GetList. Scope "type": courses 1 = the user's company (with its
     * departments), 2 = assigned to the user (_users); banks 1 = all, 2 = the user's company.
     * keywords: part of the name. companyid (comma list) and filtrate ([{type, list}]): an item
     * matches a chosen id when its own id or its group's id is chosen. Sort: courses sortord
     * 0 _hits, 1 evaluation, 2 releasetime, 3 courseid (publication order); banks 0 tkname,
     * 1 tktime, 2 _hits; sorttype 1 descending, else ascending. Pages: pagesize, pagenum from 1.
     */
    private JsonObject itemList(String user, Map<String, String> p, String list, String nameKey, boolean courses) {
        String type = p.getOrDefault("type", "");
        String keywords = p.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT);
        String myCompany = topCompany(str(user(user), "companyid"));
        List<Map.Entry<String, Set<String>>> filters = new ArrayList<>();
        String companyid = p.getOrDefault("companyid", "").trim();
        if (!companyid.isEmpty()) {
            filters.add(Map.entry("company", new HashSet<>(Arrays.asList(companyid.split("\\s*,\\s*")))));
        }
        String filtrate = p.getOrDefault("filtrate", "").trim();
        if (!filtrate.isEmpty()) {
            try {
                for (JsonElement f : JsonParser.parseString(filtrate).getAsJsonArray()) {
                    Set<String> ids = new HashSet<>();
                    arr(f.getAsJsonObject(), "list").forEach(x -> ids.add(x.getAsString()));
                    if (!ids.isEmpty()) {
                        filters.add(Map.entry(str(f, "type"), ids));
                    }
                }
            } catch (RuntimeException e) {
                return fail(1, "筛选条件格式错误");
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : arr(list)) {
            JsonObject o = e.getAsJsonObject();
            String company = str(o, "_companyid");
            boolean in = switch (type) {
                case "1" -> !courses || topCompany(company).equals(myCompany);
                case "2" -> courses ? arr(o, "_users").contains(new JsonPrimitive(user)) : topCompany(company).equals(myCompany);
                default -> true;
            };
            in &= keywords.isEmpty() || str(o, nameKey).toLowerCase(Locale.ROOT).contains(keywords);
            for (Map.Entry<String, Set<String>> f : filters) {
                in &= matches(o, f.getKey(), f.getValue());
            }
            if (in) {
                items.add(without(o, "list", "_questions"));
            }
        }
        String[] keys = courses ? new String[]{"_hits", "evaluation", "releasetime", "courseid"}
                : new String[]{"tkname", "tktime", "_hits"};
        int sortord = parse(p.getOrDefault("sortord", ""), -1);
        if (sortord >= 0 && sortord < keys.length) {
            Comparator<JsonObject> c = (a, b) -> compare(a.get(keys[sortord]), b.get(keys[sortord]));
            items.sort("1".equals(p.get("sorttype")) ? c.reversed() : c);
        }
        int size = parse(p.getOrDefault("pagesize", ""), 15);
        int num = parse(p.getOrDefault("pagenum", ""), 1);
        return ok(commonList(page(items, size, num - 1), items.size()));
    }

    private boolean matches(JsonObject o, String type, Set<String> chosen) {
        List<String> own = new ArrayList<>();
        if (type.equals("company")) {
            own.add(str(o, "_companyid"));
        } else if (o.has("_classify") && o.getAsJsonObject("_classify").has(type)) {
            o.getAsJsonObject("_classify").getAsJsonArray(type).forEach(x -> own.add(x.getAsString()));
        }
        for (String id : own) {
            if (chosen.contains(id)) {
                return true;
            }
            for (JsonElement g : groups(type)) {
                for (JsonElement child : arr(g.getAsJsonObject(), "children")) {
                    if (str(child, "classifyid").equals(id) && chosen.contains(str(g, "classifyid"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int compare(JsonElement a, JsonElement b) {
        String x = a == null ? "" : a.getAsString();
        String y = b == null ? "" : b.getAsString();
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    /** Course/GetPractice: the questions of a course section or task chapter (id = chapterid). */
    private JsonObject practice(String chapterid) {
        for (String list : List.of("courses", "tasks")) {
            for (JsonElement e : arr(list)) {
                for (JsonElement s : arr(e.getAsJsonObject(), list.equals("courses") ? "list" : "chapterlist")) {
                    if (str(s, "chapterid").equals(chapterid)) {
                        JsonArray q = arr(s.getAsJsonObject(), "_questions");
                        return ok(commonList(q, q.size()));
                    }
                }
            }
        }
        return fail(1, "章节不存在");
    }

    private JsonObject bankQuestions(String user, Map<String, String> p) {
        JsonObject bank = find("banks", "tkid", p.get("tkid"));
        if (bank == null) {
            return fail(1, "题库不存在");
        }
        List<JsonObject> qs = new ArrayList<>();
        arr(bank, "_questions").forEach(q -> qs.add(q.getAsJsonObject()));
        int size = parse(p.getOrDefault("pagesize", ""), 1000);
        int num = parse(p.getOrDefault("pagenum", ""), 1);
        return ok(commonList(page(qs, size, num - 1), qs.size()));
    }

    // ---------------------------------------------------------------- exams

    /** state: 2 after endtime, else 1 when this user has handed in, else 0. */
    private JsonObject exam(String user, JsonObject e) {
        JsonObject o = without(e, "_questions");
        int state = examsTaken.contains(user + "|" + str(e, "examid")) ? 1 : 0;
        try {
            if (LocalDateTime.now().isAfter(LocalDateTime.parse(str(e, "endtime"), TIME))) {
                state = 2;
            }
        } catch (RuntimeException ignored) {
            // an endtime in another form never ends the exam
        }
        o.addProperty("state", state);
        return o;
    }

    private JsonObject examList(String user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("exams")) {
            if (!e.getAsJsonObject().has("_hidden")) {
                list.add(exam(user, e.getAsJsonObject()));
            }
        }
        return ok(commonList(list, list.size()));
    }

    private JsonObject examDetail(String user, String examid) {
        JsonObject e = find("exams", "examid", examid);
        return e == null ? fail(1, "考试不存在") : ok(exam(user, e));
    }

    /** A paper: answers blanked, but fill-in keeps its answer (the app makes one blank per part). */
    private static JsonArray paper(JsonArray questions) {
        JsonArray a = new JsonArray();
        for (JsonElement q : questions) {
            JsonObject c = q.getAsJsonObject().deepCopy();
            if (num(c, "type") != 4) {
                c.addProperty("answer", "");
            }
            a.add(c);
        }
        return a;
    }

    private JsonObject examContent(String user, Map<String, String> p) {
        JsonObject e = find("exams", "examid", p.get("examid"));
        if (e == null) {
            return fail(1, "考试不存在");
        }
        JsonArray q = paper(arr(e, "_questions"));
        return ok(commonList(q, q.size()));
    }

    /**
     * Grades [{questionid, answer}] against the key: returns {score, full, essays}. Choices: the
     * letters in any order, commas and blanks ignored. Fill-in: parts (comma separated) compared
     * one by one, each worth an equal share of the points. Essays (5) score 0 and are counted.
     */
    private static float[] grade(JsonArray questions, String answerJson) {
        Map<String, String> given = new HashMap<>();
        for (JsonElement a : JsonParser.parseString(answerJson).getAsJsonArray()) {
            given.put(str(a, "questionid"), str(a, "answer"));
        }
        float score = 0;
        float full = 0;
        int essays = 0;
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            int type = num(q, "type");
            float points = q.has("points") ? q.get("points").getAsFloat() : 0;
            String key = str(q, "answer");
            String mine = given.getOrDefault(str(q, "questionid"), "");
            if (type >= 1 && type <= 3) {
                full += points;
                score += letters(key).equals(letters(mine)) && !key.isEmpty() ? points : 0;
            } else if (type == 4) {
                full += points;
                String[] k = key.split(",", -1);
                String[] m = mine.split(",", -1);
                int right = 0;
                for (int i = 0; i < k.length; i++) {
                    right += i < m.length && k[i].trim().equals(m[i].trim()) ? 1 : 0;
                }
                score += points * right / k.length;
            } else if (type == 5) {
                full += points;
                essays++;
            }
        }
        return new float[]{score, full, essays};
    }

    private static String letters(String s) {
        char[] c = s.replaceAll("[,，\\s]", "").toUpperCase(Locale.ROOT).toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** result 2 (marked) when every question is marked here, 1 (marking) when the paper has essays. */
    private JsonObject submitExam(String user, Map<String, String> p) {
        JsonObject e = find("exams", "examid", p.get("examid"));
        if (e == null) {
            return fail(1, "考试不存在");
        }
        float[] g;
        try {
            g = grade(arr(e, "_questions"), p.getOrDefault("answer", ""));
        } catch (RuntimeException ex) {
            return fail(1, "答案格式错误");
        }
        JsonObject check = new JsonObject();
        check.addProperty("result", g[2] > 0 ? 1 : 2);
        check.addProperty("score", g[0]);
        check.addProperty("checkid", "chk" + seq.incrementAndGet());
        check.addProperty("_user", user);
        checks.put(str(check, "checkid"), check);
        examsTaken.add(user + "|" + str(e, "examid"));
        return ok(check, "交卷成功");
    }

    private JsonObject examCheck(String user, Map<String, String> p) {
        JsonObject c = checks.get(p.getOrDefault("checkid", ""));
        return c == null || !str(c, "_user").equals(user) ? fail(1, "没有找到考试记录") : ok(c);
    }

    // ---------------------------------------------------------------- questionnaires and evaluations

    private JsonObject survey(String id, int type) {
        JsonObject s = find("surveys", "surveyid", id);
        return s != null && num(s, "type") == type ? s : null;
    }

    private int join(String user, JsonObject s) {
        return joined.contains(user + "|" + str(s, "surveyid")) ? 1 : 0;
    }

    private static JsonObject result(int result) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("score", 0);
        r.addProperty("checkid", "");
        return r;
    }

    private JsonObject surveyList(String user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("surveys")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : List.of("surveyid", "surveyname", "companyname", "author", "type", "indate")) {
                o.add(k, s.get(k));
            }
            o.addProperty("join", join(user, s));
            list.add(o);
        }
        return ok(commonList(list, list.size()));
    }

    private JsonObject surveyDetail(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("surveyid"), 1);
        if (s == null) {
            return fail(1, "问卷不存在");
        }
        JsonObject o = new JsonObject();
        for (String k : List.of("surveyname", "introduction", "canread")) {
            o.add(k, s.get(k));
        }
        o.addProperty("join", join(user, s));
        return ok(o);
    }

    private JsonObject surveyContent(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("surveyid"), 1);
        if (s == null) {
            return fail(1, "问卷不存在");
        }
        JsonObject o = new JsonObject();
        o.add("questionlist", arr(s, "_questions"));
        return ok(o);
    }

    /** Adds each chosen label (answer "A" or "A,C") to its option's selectnum; joins once. */
    private JsonObject submitSurvey(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("surveyid"), 1);
        if (s == null) {
            return fail(1, "问卷不存在");
        }
        if (join(user, s) == 1) {
            return fail(1, "您已参加过该问卷");
        }
        JsonArray list;
        try {
            list = JsonParser.parseString(p.getOrDefault("answerlist", "")).getAsJsonArray();
        } catch (RuntimeException ex) {
            return fail(1, "答案格式错误");
        }
        for (JsonElement a : list) {
            for (JsonElement q : arr(s, "_questions")) {
                if (str(q, "questionid").equals(str(a, "questionid")) && num(q.getAsJsonObject(), "type") != 5) {
                    Set<String> chosen = new HashSet<>(Arrays.asList(str(a, "answer").split("\\s*,\\s*")));
                    for (JsonElement o : arr(q.getAsJsonObject(), "options")) {
                        if (chosen.contains(str(o, "label"))) {
                            o.getAsJsonObject().addProperty("selectnum", num(o.getAsJsonObject(), "selectnum") + 1);
                        }
                    }
                }
            }
        }
        JsonObject kept = new JsonObject();
        kept.add("answerlist", list);
        answers.put(user + "|" + str(s, "surveyid"), kept);
        joined.add(user + "|" + str(s, "surveyid"));
        return ok(result(0), "提交成功");
    }

    private JsonObject testDetail(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("testid"), 2);
        if (s == null) {
            return fail(1, "测评不存在");
        }
        JsonObject o = new JsonObject();
        for (String k : List.of("surveyname", "companyname", "issue", "place", "fromtime", "totime")) {
            o.add(k, s.get(k));
        }
        return ok(o);
    }

    private JsonObject testContent(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("testid"), 2);
        return s == null ? fail(1, "测评不存在") : ok(arr(s, "_items"));
    }

    private JsonObject submitTest(String user, Map<String, String> p) {
        JsonObject s = survey(p.get("testid"), 2);
        if (s == null) {
            return fail(1, "测评不存在");
        }
        if (join(user, s) == 1) {
            return fail(1, "您已参加该测评");
        }
        JsonObject kept = new JsonObject();
        try {
            kept.add("evaluation", JsonParser.parseString(p.getOrDefault("evaluation", "")).getAsJsonArray());
        } catch (RuntimeException ex) {
            return fail(1, "评分格式错误");
        }
        answers.put(user + "|" + str(s, "surveyid"), kept);
        joined.add(user + "|" + str(s, "surveyid"));
        return ok(result(0), "提交成功");
    }

    // ---------------------------------------------------------------- messages

    private JsonObject agree(String user, Map<String, String> p) {
        String id = p.getOrDefault("messageid", "");
        String isagree = p.getOrDefault("isagree", "");
        if (find("messages", "messageid", id) == null) {
            return fail(1, "消息不存在");
        }
        if (!isagree.equals("1") && !isagree.equals("2")) {
            return fail(1, "参数错误");
        }
        agrees.put(user + "|" + id, Integer.parseInt(isagree));
        return ok(result(0), isagree.equals("1") ? "您已同意" : "您已不同意");
    }

    // ---------------------------------------------------------------- point tests

    private int[] contentState(String user, String contentid) {
        return contents.getOrDefault(user + "|" + contentid, new int[]{0, 0});
    }

    /** PointTest/GetList: page_size, page_index from 0; all = contents, complement = completed ones. */
    private JsonObject pointList(String user, Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : arr("pointtests")) {
            JsonObject t = e.getAsJsonObject();
            int all = 0;
            int done = 0;
            for (JsonElement l : arr(t, "_levels")) {
                for (JsonElement c : arr(l.getAsJsonObject(), "content")) {
                    all++;
                    done += contentState(user, str(c, "contentid"))[0];
                }
            }
            JsonObject o = without(t, "_levels");
            o.addProperty("complement", done);
            o.addProperty("all", all);
            items.add(o);
        }
        int size = parse(p.getOrDefault("page_size", ""), 15);
        int index = parse(p.getOrDefault("page_index", ""), 0);
        return ok(commonList(page(items, size, index), items.size()));
    }

    private JsonObject pointDetail(String user, Map<String, String> p) {
        JsonObject t = find("pointtests", "infoid", p.get("pointid"));
        if (t == null) {
            return fail(1, "闯关不存在");
        }
        JsonArray levels = arr(t, "_levels").deepCopy();
        for (JsonElement l : levels) {
            for (JsonElement c : arr(l.getAsJsonObject(), "content")) {
                int[] st = contentState(user, str(c, "contentid"));
                c.getAsJsonObject().addProperty("complete", st[0]);
                c.getAsJsonObject().addProperty("heightstarnum", st[1]);
            }
        }
        return ok(levels);
    }

    private JsonObject pointContentItem(String contentid) {
        for (JsonElement t : arr("pointtests")) {
            for (JsonElement l : arr(t.getAsJsonObject(), "_levels")) {
                for (JsonElement c : arr(l.getAsJsonObject(), "content")) {
                    if (str(c, "contentid").equals(contentid)) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject pointContent(String user, Map<String, String> p) {
        JsonObject c = pointContentItem(p.getOrDefault("contentid", ""));
        return c == null ? fail(1, "关卡不存在") : ok(paper(arr(c, "_questions")));
    }

    /**
     * Stars from the share of points right: 3 at 90% or more, 2 at 75%, 1 at 60%, else 0.
     * result 1 (passed) with at least one star, else 2. The content becomes complete and keeps
     * its best stars.
     */
    private JsonObject pointSubmit(String user, Map<String, String> p) {
        String contentid = p.getOrDefault("contentid", "");
        JsonObject c = pointContentItem(contentid);
        if (c == null) {
            return fail(1, "关卡不存在");
        }
        float[] g;
        try {
            g = grade(arr(c, "_questions"), p.getOrDefault("answer", ""));
        } catch (RuntimeException ex) {
            return fail(1, "答案格式错误");
        }
        float share = g[1] == 0 ? 0 : g[0] / g[1];
        int stars = share >= 0.9f ? 3 : share >= 0.75f ? 2 : share >= 0.6f ? 1 : 0;
        int[] st = contentState(user, contentid);
        contents.put(user + "|" + contentid, new int[]{1, Math.max(st[1], stars)});
        JsonObject r = new JsonObject();
        r.addProperty("resultid", "pr" + seq.incrementAndGet());
        r.addProperty("result", stars > 0 ? 1 : 2);
        r.addProperty("starnum", stars);
        r.addProperty("score", g[0]);
        r.addProperty("_user", user);
        pointResults.put(str(r, "resultid"), r);
        return ok(r, "提交成功，获得" + stars + "颗星");
    }

    private JsonObject pointResult(String user, Map<String, String> p) {
        JsonObject r = pointResults.get(p.getOrDefault("resultid", ""));
        return r == null || !str(r, "_user").equals(user) ? fail(1, "没有找到闯关结果") : ok(r);
    }

    // ---------------------------------------------------------------- uploads

    private JsonObject upload(String user, String path, String list) {
        JsonArray rows;
        try {
            rows = JsonParser.parseString(list == null ? "" : list).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(1, "list 格式错误");
        }
        for (JsonElement row : rows) {
            uploadOwners.add(new String[]{user, path});
            uploadRows.add(row);
        }
        return ok(null, "上传成功");
    }
}
