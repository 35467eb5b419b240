// Replacement for the app's own server (which can't be had): a small JDK HTTP server on this machine's
// loopback address that keeps its state in memory and answers the app's API (api/CaptchaApi, ReportApi,
// UploadService, HtmlService, TaskRewardHelper, the online parameters) with the JSON its models read.
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    /** Follow-task states, as the app's FollowTaskStatus reads them. */
    public static final int DOING = 0;
    public static final int END = 1; // finished, app not installed yet
    public static final int REWARD = 2; // reward ready to claim
    public static final int ERROR = 3;
    public static final int DONE = 4; // reward claimed

    /** A task of the task center. */
    public static class FollowTask {
        public final String id;
        public final String appName;
        public final String packageName;
        public final int reward;
        public int status;

        FollowTask(String id, String appName, int status, String packageName, int reward) {
            this.id = id;
            this.appName = appName;
            this.status = status;
            this.packageName = packageName;
            this.reward = reward;
        }
    }

    /** One wake-up report as it arrived. */
    public static class WakeUpReport {
        public final long time;
        public final String data;

        WakeUpReport(long time, String data) {
            this.time = time;
            this.data = data;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, FollowTask> followTasks = new LinkedHashMap<>();
    private int coupons = 10;
    private final Map<String, Boolean> activeTasks = new LinkedHashMap<>(); // id -> received
    private final Map<String, String> captchas = new LinkedHashMap<>(); // ticket -> code
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<WakeUpReport> wakeUpReports = new ArrayList<>();
    private final Map<String, String> onlineParams = new LinkedHashMap<>();
    private final Map<String, String> postedPages = new LinkedHashMap<>(); // path -> body
    private Map<String, String> lastListQuery = new LinkedHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private AppServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";

        addFollowTask("f1", "星际跑酷", DOING, "com.example.follow.one", 3);
        addFollowTask("f2", "消消乐园", END, "com.example.follow.two", 2);
        addFollowTask("f3", "农场物语", REWARD, "com.example.follow.three", 5);
        addFollowTask("f4", "极速赛车", ERROR, "com.example.follow.four", 4);
        addActiveTask("a1");
        addActiveTask("a2");
    }

    /** Starts a server on a free port of the loopback address. */
    public static AppServer start() {
        return start(0);
    }

    public static AppServer start(int port) {
        try {
            AppServer appServer = new AppServer(port);
            appServer.server.start();
            return appServer;
        } catch (IOException e) {
            throw new IllegalStateException("app server did not start", e);
        }
    }

    /** Runs the server on its own (optional argument: the port; default a free one) and prints its base URL. */
    public static void main(String[] args) {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(appServer.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state, for runs and tests ----

    public synchronized void addFollowTask(String id, String appName, int status, String packageName, int reward) {
        followTasks.put(id, new FollowTask(id, appName, status, packageName, reward));
    }

    public synchronized void clearFollowTasks() {
        followTasks.clear();
    }

    /** The task's state (DOING, END, REWARD, ERROR, DONE), or null for an unknown task. */
    public synchronized Integer getFollowTaskStatus(String id) {
        FollowTask task = followTasks.get(id);
        return task == null ? null : task.status;
    }

    public synchronized void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    public synchronized void addActiveTask(String id) {
        activeTasks.put(id, false);
    }

    public synchronized boolean isTaskReceived(String id) {
        return Boolean.TRUE.equals(activeTasks.get(id));
    }

    /** The code the captcha image of this ticket shows, or null. */
    public synchronized String getCaptchaCode(String ticket) {
        return captchas.get(ticket);
    }

    public synchronized List<String> getCaptchaTickets() {
        return new ArrayList<>(captchas.keySet());
    }

    /** Uploaded bodies by the stored name the server answered. */
    public synchronized Map<String, byte[]> getUploads() {
        return new LinkedHashMap<>(uploads);
    }

    public synchronized List<WakeUpReport> getWakeUpReports() {
        return new ArrayList<>(wakeUpReports);
    }

    public synchronized void putOnlineParam(String key, String value) {
        onlineParams.put(key, value);
    }

    /** The query parameters of the last follow-task list request. */
    public synchronized Map<String, String> getLastListQuery() {
        return new LinkedHashMap<>(lastListQuery);
    }

    /** Bodies posted to pages (e.g. by postHtml), by path. */
    public synchronized Map<String, String> getPostedPages() {
        return new LinkedHashMap<>(postedPages);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            switch (path) {
                case "task/follow/list":
                    sendJson(exchange, followList(params));
                    break;
                case "task/follow/reward":
                    sendJson(exchange, claimReward(params.get("taskId")));
                    break;
                case "task/follow/error":
                    sendJson(exchange, handleErrorTask(params.get("taskId")));
                    break;
                case "task/active/receive":
                    sendJson(exchange, receiveTask(params.get("taskId")));
                    break;
                case "captcha":
                    sendJson(exchange, newCaptcha());
                    break;
                case "upload":
                    sendJson(exchange, upload(body));
                    break;
                case "report/wakeup":
                    sendJson(exchange, wakeUp(params));
                    break;
                case "config/online":
                    sendJson(exchange, onlineParams());
                    break;
                default:
                    if (path.startsWith("captcha/") && path.endsWith(".png")) {
                        String code = getCaptchaCode(path.substring(8, path.length() - 4));
                        if (code == null) {
                            send(exchange, 404, "text/plain", "no such captcha".getBytes(StandardCharsets.UTF_8));
                        } else {
                            send(exchange, 200, "image/png", CaptchaImage.png(code));
                        }
                    } else if (path.startsWith("files/")) {
                        String name = path.substring(6);
                        send(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
                                : "application/octet-stream", file(name));
                    } else {
                        page(exchange, path, body);
                    }
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Map<String, Object> followList(Map<String, String> query) {
        lastListQuery = query;
        List<Map<String, Object>> list = new ArrayList<>();
        for (FollowTask task : followTasks.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", task.id);
            item.put("app_name", task.appName);
            item.put("status", task.status);
            item.put("ad_download_url", baseUrl + "files/" + task.id + ".apk");
            item.put("package_name", task.packageName);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("coupons", String.valueOf(coupons));
        return answer(0, "ok", data);
    }

    private synchronized Map<String, String> onlineParams() {
        return new LinkedHashMap<>(onlineParams);
    }

    private synchronized Map<String, Object> claimReward(String taskId) {
        FollowTask task = followTasks.get(taskId);
        if (task == null || task.status != REWARD) {
            return answer(1002, "奖励不可领取", null);
        }
        task.status = DONE;
        coupons += task.reward;
        return answer(0, "ok", null);
    }

    private synchronized Map<String, Object> handleErrorTask(String taskId) {
        FollowTask task = followTasks.get(taskId);
        if (task == null || task.status != ERROR) {
            return answer(1003, "任务无需处理", null);
        }
        // an error task starts again
        task.status = DOING;
        return answer(0, "ok", null);
    }

    private synchronized Map<String, Object> receiveTask(String taskId) {
        if (taskId == null || !activeTasks.containsKey(taskId)) {
            return answer(1001, "任务不存在", null);
        }
        activeTasks.put(taskId, true);
        return answer(0, "ok", null);
    }

    private synchronized Map<String, Object> newCaptcha() {
        String ticket = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(captchas.size());
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        captchas.put(ticket, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", baseUrl + "captcha/" + ticket + ".png");
        data.put("api_ticket", ticket);
        return answer(0, "ok", data);
    }

    private synchronized Map<String, Object> upload(byte[] body) {
        String name = "u" + (uploads.size() + 1) + "-" + Integer.toHexString(random.nextInt() & 0xffffff) + ".jpg";
        uploads.put(name, body);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("temp", name);
        return answer(0, "ok", data);
    }

    private synchronized Map<String, Object> wakeUp(Map<String, String> params) {
        String time = params.get("time");
        wakeUpReports.add(new WakeUpReport(time == null ? 0 : Long.parseLong(time), params.get("data")));
        return answer(0, "ok", null);
    }

    /** An uploaded file by its stored name; any other name is a package file made for it (64 KiB). */
    private synchronized byte[] file(String name) {
        byte[] stored = uploads.get(name);
        if (stored != null) {
            return stored;
        }
        byte[] bytes = new byte[64 * 1024];
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed.length == 0 ? i : seed[i % seed.length] + i);
        }
        return bytes;
    }

    private void page(HttpExchange exchange, String path, byte[] body) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                postedPages.put("/" + path, new String(body, StandardCharsets.UTF_8));
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                + "<body><h1>/" + path + "</h1><p>app server</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
