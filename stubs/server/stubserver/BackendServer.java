/*
 * Stand-in for the project's HTTP back end (the server at MLOC.ipAdd that NetInterfaceLayer and
 * RetrofitHelper call), which can't be had here. Written from the module's callers.
 *
 * In-memory users, groups and messages. Every route is a POST of form fields (the upload is
 * multipart) answered with HTTP 200 and {"code":..., "data": DES3(JSON), "message":...}, DES3 being
 * com.elbefen.imstarrtc.helper.DES3. Uploaded files are served back by GET /uploads/<name>.
 * Users come from stubs/server/seed-users.json (read from the working folder, the project root)
 * and from the groups created or extended through it.
 *
 * Start: new BackendServer(port).start(), or main with the port as its argument (0 = any free one);
 * it listens on the loopback address only.
 */
package stubserver;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.helper.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** The fields of a message that the module reads; real_session_id is kept only when set. */
    static final String[] MSG_FIELDS = {"msg_id", "session_id", "conversation_id", "type", "content", "createtime",
            "msg_uid", "name", "nick_name", "avatar", "group_avatar", "group_info", "user_name"};
    static final int BATCH = 100;

    final HttpServer server;
    final DES3 des3 = new DES3();
    /** user id -> {user_id, name, avatar} */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** group id -> member ids, creator first */
    final Map<String, List<String>> groups = new LinkedHashMap<>();
    final Map<String, String> groupAvatars = new HashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    long lastMsgId = 0;
    long lastUploadId = 0;

    public BackendServer(int port) throws Exception {
        JSONArray seed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/seed-users.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++) {
            addUser(seed.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0])).start();
        System.out.println("back end at " + backend.getBaseUrl());
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What MLOC.ipAdd is set to: http://<loopback>:<port>, no trailing slash. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    // ---- seeding (tests, start example) ----

    /** user: {user_id, name, avatar}; replaces a known user's name and avatar. */
    public synchronized void addUser(JSONObject user) throws Exception {
        JSONObject stored = new JSONObject();
        stored.put("user_id", user.getString("user_id"));
        stored.put("name", user.optString("name"));
        stored.put("avatar", user.optString("avatar"));
        users.put(stored.getString("user_id"), stored);
    }

    /** Creates the group, or adds to it; users: [{user_id, name, avatar}], the creator first. */
    public synchronized void addGroup(String groupId, String avatar, JSONArray users) throws Exception {
        List<String> members = groups.get(groupId);
        if (members == null) {
            members = new ArrayList<>();
            groups.put(groupId, members);
        }
        if (!avatar.isEmpty() || !groupAvatars.containsKey(groupId)) {
            groupAvatars.put(groupId, avatar);
        }
        addMembers(members, users);
    }

    /**
     * Stores a message as the send route does, except that msg_id and createtime (seconds) given
     * in it are kept. Returns the stored message.
     */
    public synchronized JSONObject addMessage(JSONObject message) throws Exception {
        JSONObject stored = new JSONObject(message.toString());
        if (stored.optString("msg_id").isEmpty()) {
            stored.put("msg_id", String.valueOf(++lastMsgId));
        }
        if (!stored.has("createtime")) {
            stored.put("createtime", System.currentTimeMillis() / 1000);
        }
        for (String field : MSG_FIELDS) {
            if (!stored.has(field)) {
                stored.put(field, "");
            }
        }
        messages.add(stored);
        return stored;
    }

    // ---- HTTP ----

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/uploads/")) {
                byte[] file;
                synchronized (this) {
                    file = uploads.get(path.substring("/uploads/".length()));
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            JSONObject reply;
            if (!exchange.getRequestMethod().equals("POST")) {
                reply = fail(405, "POST only");
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                synchronized (this) {
                    if (path.equals("/api/upload")) {
                        reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    } else {
                        reply = route(path, parseForm(new String(body, StandardCharsets.UTF_8)));
                    }
                }
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, ("{\"code\":500,\"message\":" + JSONObject.quote(e.toString()) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject route(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/api/user/info": {
                String ids = form.get("ids");
                if (ids == null || ids.trim().isEmpty()) {
                    return fail(400, "ids is empty");
                }
                JSONArray found = new JSONArray();
                for (String id : ids.split(",")) {
                    JSONObject user = users.get(id.trim());
                    if (user != null) {
                        found.put(user);
                    }
                }
                return ok(found);
            }
            case "/api/group/info": {
                String groupId = param(form, "group_id");
                List<String> members = groups.get(groupId);
                if (members == null) {
                    return fail(404, "group " + groupId + " not found");
                }
                JSONArray memberJA = new JSONArray();
                for (String id : members) {
                    memberJA.put(userOf(id));
                }
                JSONObject group = new JSONObject();
                group.put("group_id", groupId);
                group.put("avatar", groupAvatars.get(groupId));
                group.put("users", memberJA);
                return ok(new JSONArray().put(group));
            }
            case "/api/group/create": {
                String groupId = param(form, "group_id");
                if (groupId.isEmpty()) {
                    return fail(400, "group_id is empty");
                }
                addGroup(groupId, param(form, "avatar"), new JSONArray(param(form, "users")));
                return ok(new JSONObject().put("group_id", groupId));
            }
            case "/api/group/add": {
                String groupId = param(form, "group_id");
                List<String> members = groups.get(groupId);
                if (members == null) {
                    return fail(404, "group " + groupId + " not found");
                }
                addMembers(members, new JSONArray(param(form, "users")));
                return ok(new JSONObject().put("group_id", groupId));
            }
            case "/api/group/del": {
                String groupId = param(form, "group_id");
                List<String> members = groups.get(groupId);
                if (members == null) {
                    return fail(404, "group " + groupId + " not found");
                }
                if (!members.remove(param(form, "user_id"))) {
                    return fail(404, "user " + param(form, "user_id") + " is not in group " + groupId);
                }
                return ok(new JSONObject().put("group_id", groupId));
            }
            case "/api/user/groups": {
                String userId = param(form, "user_id");
                JSONArray ids = new JSONArray();
                for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                    if (group.getValue().contains(userId)) {
                        ids.put(group.getKey());
                    }
                }
                return ok(ids);
            }
            case "/api/msg/query":
                return ok(query(new JSONArray(param(form, "data"))));
            case "/api/msg/send": {
                JSONObject message = new JSONObject(param(form, "data"));
                message.put("msg_id", "");
                message.put("createtime", System.currentTimeMillis() / 1000);
                if (message.optString("type").equals("group_exit")) {
                    // the module's only word of a leave: the sender is no longer a member
                    List<String> members = groups.get(message.optString("session_id"));
                    if (members != null) {
                        String leaver = untagged(message.optString("msg_uid"));
                        members.removeIf(id -> untagged(id).equals(leaver));
                    }
                }
                return ok(addMessage(message));
            }
            default:
                return fail(404, "no route " + path);
        }
    }

    /**
     * For each {conversation_id, createtime}: the messages of that conversation newer than
     * createtime, oldest first, at most BATCH in all. A batch that has to stop inside a
     * conversation never splits one second, because the next query asks from the newest stored time.
     */
    JSONArray query(JSONArray request) throws Exception {
        JSONArray result = new JSONArray();
        int left = BATCH;
        for (int i = 0; i < request.length() && left > 0; i++) {
            String conversationId = request.getJSONObject(i).optString("conversation_id");
            long after = request.getJSONObject(i).optLong("createtime");
            List<JSONObject> newer = new ArrayList<>();
            for (JSONObject message : messages) {
                if (message.optString("conversation_id").equals(conversationId) && message.optLong("createtime") > after) {
                    newer.add(message);
                }
            }
            if (newer.isEmpty()) {
                continue;
            }
            newer.sort((a, b) -> Long.compare(a.optLong("createtime"), b.optLong("createtime")));
            int n = Math.min(left, newer.size());
            if (n < newer.size()) {
                int cut = n;
                while (cut > 0 && newer.get(cut - 1).optLong("createtime") == newer.get(n).optLong("createtime")) {
                    cut--;
                }
                if (cut > 0) {
                    n = cut;
                }
            }
            JSONArray batch = new JSONArray();
            for (int j = 0; j < n; j++) {
                batch.put(newer.get(j));
            }
            result.put(new JSONObject().put("conversation_id", conversationId).put("msg", batch));
            left -= n;
        }
        return result;
    }

    JSONObject upload(String contentType, byte[] body) throws Exception {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fail(400, "multipart body expected");
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        JSONArray paths = new JSONArray();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // after the delimiter's CRLF
            int next = indexOf(body, delimiter, partStart);
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                int contentStart = headersEnd + headerEnd.length;
                byte[] content = new byte[next - 2 - contentStart]; // the CRLF before the delimiter
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = (++lastUploadId) + "_" + fileName;
                uploads.put(name, content);
                paths.put("/uploads/" + name);
            }
            start = next;
        }
        if (paths.length() == 0) {
            return fail(400, "no files");
        }
        return ok(paths);
    }

    // ---- helpers ----

    void addMembers(List<String> members, JSONArray users) throws Exception {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String id = user.getString("user_id");
            if (!this.users.containsKey(id) || !user.optString("name").isEmpty()) {
                addUser(user);
            }
            if (!members.contains(id)) {
                members.add(id);
            }
        }
    }

    /** The id without MLOC.projectTag, which the module's ids may carry and stored ones may lack. */
    static String untagged(String id) {
        return id.startsWith(MLOC.projectTag) ? id.substring(MLOC.projectTag.length()) : id;
    }

    JSONObject userOf(String id) throws Exception {
        JSONObject user = users.get(id);
        return user != null ? user : new JSONObject().put("user_id", id).put("name", "").put("avatar", "");
    }

    JSONObject ok(Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("data", des3.encode(data.toString()));
        reply.put("message", "ok");
        return reply;
    }

    static JSONObject fail(int code, String message) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("data", "");
        reply.put("message", message);
        return reply;
    }

    static String param(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
