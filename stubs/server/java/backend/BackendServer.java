/*
 * Stand-in for the chemical park's emergency API server, which can't be had here: only the calls
 * this app makes, answered from the tab-separated files in the data folder (users.tsv, roles.tsv,
 * functions.tsv, counts.tsv, notices.tsv, contacts.tsv, specialists.tsv) and the request state.
 * Tokens, bound client ids and early alarms live in memory. It also serves images/ and, to a
 * signed-in user, attachments/ from the data folder.
 *
 * Run from the repository root: java stubs/server/java/backend/BackendServer.java [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {

    private final Path dataDir;
    /** 已签发的 token -> 账号 */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** 账号 -> 推送 clientId */
    private final Map<String, String> clientIds = new ConcurrentHashMap<>();
    /** 一键预警，最新的在最后 */
    private final List<Map<String, Object>> earlyAlarms = new CopyOnWriteArrayList<>();

    private BackendServer(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8060;
        start(port, Paths.get("stubs/server/data"));
        System.out.println("BackendServer on 127.0.0.1:" + port);
    }

    /**
     * Starts the server on 127.0.0.1:port; stop it with stop(0).
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BackendServer(dataDir));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The query is ignored: NetClient.okHttpGet appends "?=" or "&=".
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            sendFile(ex, path);
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String token = ex.getRequestHeaders().getFirst("Token");
        String account = token == null ? null : tokens.get(token);
        if ((path.startsWith("/mobileAuth/") || path.startsWith("/attachments/")) && account == null) {
            reply(ex, 40001, false, "登录已失效，请重新登录");
            return;
        }
        if (path.startsWith("/attachments/")) {
            sendFile(ex, path);
            return;
        }
        Map<String, String> user = account == null ? null : find("users.tsv", "account", account);
        switch (path) {
            case "/mobileGuest/user/signIn":
                signIn(ex, form);
                break;
            case "/mobileAuth/clientId/binding":
                String clientId = form.getOrDefault("clientId", "");
                if (clientId.isEmpty()) {
                    reply(ex, 200, false, "clientId 为空");
                } else {
                    clientIds.put(account, clientId);
                    reply(ex, 200, true, clientId);
                }
                break;
            case "/mobileAuth/slideShow/list":
                List<Object> slides = new ArrayList<>();
                String[] names = dataDir.resolve("images/slides").toFile().list();
                Arrays.sort(names);
                for (String name : names) {
                    slides.add(obj("imgUrl", "/images/slides/" + name));
                }
                reply(ex, 200, true, slides);
                break;
            case "/mobileAuth/corner/count":
                List<Object> items = new ArrayList<>();
                Map<String, String> counts = find("counts.tsv", "account", account);
                if (counts != null) {
                    counts.remove("account");
                    // a blank cell is no item
                    counts.forEach((name, count) -> {
                        if (!count.isEmpty()) items.add(obj("name", name, "count", Integer.parseInt(count)));
                    });
                }
                List<Map<String, String>> notices = rows("notices.tsv");
                reply(ex, 200, true, obj("items", items,
                        "latestEarlyAlarm", earlyAlarms.isEmpty() ? null : earlyAlarms.get(earlyAlarms.size() - 1),
                        "latestNotice", notices.isEmpty() ? null : notices.get(notices.size() - 1)));
                break;
            case "/mobileAuth/user/preAlarm":
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                Map<String, Object> alarm = obj("title", "一键预警",
                        "content", user.get("deptName") + " " + user.get("cnName") + " 于 " + time + " 发起一键预警");
                earlyAlarms.add(alarm);
                reply(ex, 200, true, alarm);
                break;
            case "/mobileAuth/user/list":
                List<Object> roles = new ArrayList<>();
                for (String role : split(user.get("roles"))) {
                    roles.add(find("roles.tsv", "name", role).get("cnName"));
                }
                reply(ex, 200, true, obj("cnName", user.get("cnName"), "phone", user.get("phone"),
                        "deptName", user.get("deptName"), "roles", roles));
                break;
            case "/mobileAuth/addressBook/list":
                reply(ex, 200, true, groups("contacts.tsv"));
                break;
            case "/mobileAuth/specialist/list":
                reply(ex, 200, true, groups("specialists.tsv"));
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Checks account (form field "params") and password; a match gets a new token, roles,
     * permissions ([0] functions, [1] operations) and the user's full name.
     */
    private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, String> user = find("users.tsv", "account", form.getOrDefault("params", ""));
        if (user == null) {
            reply(ex, 200, false, "账号不存在");
            return;
        }
        if (!user.get("password").equals(form.get("password"))) {
            reply(ex, 200, false, "密码错误");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("account"));
        List<Object> roles = new ArrayList<>();
        for (String role : split(user.get("roles"))) {
            roles.add(obj("name", role, "cnName", find("roles.tsv", "name", role).get("cnName")));
        }
        List<Object> functions = new ArrayList<>();
        for (String function : split(user.get("functions"))) {
            functions.add(obj("cnName", find("functions.tsv", "name", function).get("cnName"),
                    "iconUrl", "/images/icons/" + function + ".png", "name", function));
        }
        List<Object> operations = new ArrayList<>();
        for (String operation : split(user.get("operations"))) {
            operations.add(obj("name", operation));
        }
        reply(ex, 200, true, obj("token", token, "roles", roles,
                "permissions", List.of(obj("data", functions), obj("data", operations)),
                "userCnName", user.get("cnName")));
    }

    /**
     * The rows of a file grouped by their "letter" column, in letter order: [{name, data: [row]}].
     */
    private List<Object> groups(String file) throws IOException {
        Map<String, List<Object>> byLetter = new TreeMap<>();
        for (Map<String, String> row : rows(file)) {
            byLetter.computeIfAbsent(row.remove("letter"), k -> new ArrayList<>()).add(row);
        }
        List<Object> groups = new ArrayList<>();
        byLetter.forEach((letter, data) -> groups.add(obj("name", letter, "data", data)));
        return groups;
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        Path base = dataDir.resolve(path.substring(1, path.indexOf('/', 1)));
        Path file = base.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
        }
    }

    /**
     * A tab-separated file: the first line names the columns, each further line is a row.
     */
    private List<Map<String, String>> rows(String file) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(file), UTF_8);
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private Map<String, String> find(String file, String column, String value) throws IOException {
        for (Map<String, String> row : rows(file)) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> split(String list) {
        return list.isEmpty() ? List.of() : Arrays.asList(list.split(","));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Every reply: {code, success, data}.
     */
    private static void reply(HttpExchange ex, int code, boolean success, Object data) throws IOException {
        StringBuilder json = new StringBuilder();
        writeJson(json, obj("code", code, "success", success, "data", data));
        send(ex, 200, "application/json;charset=UTF-8", json.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Writes maps, lists, strings, numbers, booleans and null as JSON.
     */
    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(out, e.getKey());
                out.append(':');
                writeJson(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }
}
