package com.elbefen.imstarrtc.helper;

import com.elbefen.imstarrtc.MLOC;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking calls to the back end at MLOC.ipAdd: each one POSTs form fields and returns the reply
 * body ({"code":..., "data": DES3 of JSON, "message":...}). When the server can't be reached the
 * answer is {"code":-1,"message":"<error>"}, so the callers' code checks fail cleanly.
 * Call them off the main thread.
 */
public class NetInterfaceLayer {
    public static DES3 des3 = new DES3();

    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** ids: comma list -> [{user_id, name, avatar}] */
    public static String http_getUserInfo(String ids) {
        return post("/api/user/info", "ids", ids);
    }

    /** -> [{group_id, users:[creator first, ...]}] */
    public static String http_getGroupInfo(String groupId) {
        return post("/api/group/info", "group_id", groupId);
    }

    public static String http_createGroup(String groupId, String avatar, JSONArray users) {
        return post("/api/group/create", "group_id", groupId, "avatar", avatar, "users", users.toString());
    }

    public static String http_addGroupMember(String groupId, JSONArray users) {
        return post("/api/group/add", "group_id", groupId, "users", users.toString());
    }

    public static String http_delGroupMember(String groupId, String userId) {
        return post("/api/group/del", "group_id", groupId, "user_id", userId);
    }

    /** -> ["group id", ...] */
    public static String http_getUserGroupId(String userId) {
        return post("/api/user/groups", "user_id", userId);
    }

    /** query: [{conversation_id, user_id, createtime}] -> [{conversation_id, msg:[...]}] */
    public static String http_query_msg(JSONArray query) {
        return post("/api/msg/query", "data", query.toString());
    }

    /** fields: name, value, name, value, ... */
    static String post(String route, String... fields) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < fields.length; i += 2) {
                form.add(fields[i], fields[i + 1]);
            }
            Request request = new Request.Builder().url(MLOC.ipAdd + route).post(form.build()).build();
            try (Response response = client.newCall(request).execute()) {
                return response.body().string();
            }
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("code", -1);
                error.put("message", e.toString());
            } catch (Exception ignored) {
            }
            return error.toString();
        }
    }
}
