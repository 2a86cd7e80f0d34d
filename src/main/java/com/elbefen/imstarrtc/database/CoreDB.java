/*
 * Keeps the chat data in one SQLite file, and init must run first because it sets the static
 * handle every other method uses. Conversations are rows of one history table, written through
 * addHistory, which merges into an existing row, or through the narrower updateHistory* calls.
 * Messages go into a per-session table that saveMessage creates on first use. isExistenceMsgId,
 * getMsgList, updateReader and getIsReadMsg check that the table exists and return false, empty or
 * nothing when it does not. getCreateTimeById and setSendingMsgToFail sweep every message table
 * listed in sqlite_master.
 */
package com.elbefen.imstarrtc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local store (SQLite): one history row per conversation (historyTable, keyed by sessionID) and
 * one message table per conversation, "allMsgTable_" + sessionID.
 */
public class CoreDB {
    /** The message table of the open chat, set by the screens before they open it. */
    public static String MSG_TABLE = "";

    private static final String DB_NAME = "imstarrtc_core.db";
    private static final String HISTORY_TABLE = "historyTable";
    private static final String MSG_TABLE_PREFIX = "allMsgTable_";
    /**
     * Shared handle set by init and used by every method, so a call made before init fails with a
     * NullPointerException.
     */
    private static SQLiteDatabase db;

    /**
     * Version 1 with an empty onUpgrade; only the history table is made here, and message tables
     * appear later through createMsgTable.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + " (sessionID TEXT PRIMARY KEY, type TEXT,"
                    + " groupInfo TEXT, group_avatar TEXT, groupName TEXT, name TEXT, conversation_id TEXT, groupId TEXT,"
                    + " lastTime INTEGER, lastMsg TEXT, newMsgCount INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }

    /**
     * Opens the database of the given context (again on every call, so a new app gets its own).
     */
    public static void init(Context context) {
        // Uses the application context so that the helper does not keep a reference to an
        // activity.
        db = new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    /** A table name built from an id is an identifier: quoted, never a value. */
    private static String quote(String table) {
        // Doubling inner quotes keeps the name a single identifier: session id a"b becomes
        // "allMsgTable_a""b".
        return "\"" + table.replace("\"", "\"\"") + "\"";
    }

    private static boolean tableExists(String table) {
        // The name is bound as a value here, so it is passed unquoted; callers use this check to
        // avoid querying a missing table, which SQLite reports as an error.
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static List<String> msgTables() {
        List<String> tables = new ArrayList<>();
        // The underscore is escaped because it is a single-character wildcard in LIKE; without the
        // escape a table named allMsgTableX1 would also be returned.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ? ESCAPE '\\'",
                new String[]{"allMsgTable\\_%"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    public static void createMsgTable(String sessionId) {
        // IF NOT EXISTS makes repeated calls harmless, which saveMessage relies on by calling this
        // before every insert; the autoincrement id records insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(MSG_TABLE_PREFIX + sessionId) + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msgId TEXT, sessionID TEXT, conversation_id TEXT, timeLong INTEGER, msg TEXT, fromId TEXT, readFlag INTEGER,"
                + " type TEXT, myAvatar TEXT, otherAvatar TEXT, myName TEXT, otherName TEXT, sendStatus TEXT, reader TEXT)");
    }

    /** Whether the message table (a full name, "allMsgTable_" + id) holds a message with this id. */
    public static boolean isExistenceMsgId(String msgId, String table) {
        // Checked first because a SELECT on a missing table throws instead of returning no rows.
        if (!tableExists(table)) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + quote(table) + " WHERE msgId=? LIMIT 1", new String[]{msgId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Whether a history row (a conversation) exists for the session. */
    public static boolean isExistenceC2C(String sessionId) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + HISTORY_TABLE + " WHERE sessionID=?", new String[]{sessionId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the conversation, or for a known one stores its last message, time and name. A read entry
     * adds nothing to the unread counter, an unread one adds its newMsgCount.
     */
    public static synchronized void addHistory(HistoryBean historyBean, boolean read) {
        // The unread amount to add is 0 for a read entry and otherwise the bean's newMsgCount. The
        // old count is read and then written, and synchronized keeps two calls of this method from
        // both reading the same old count and losing one increment.
        int addCount = read ? 0 : historyBean.getNewMsgCount();
        Cursor cursor = db.rawQuery("SELECT newMsgCount FROM " + HISTORY_TABLE + " WHERE sessionID=?",
                new String[]{historyBean.getSessionID()});
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // The merge path rewrites type, last message and time, but keeps groupInfo,
                // group_avatar, conversation_id and groupId as stored.
                values.put("type", historyBean.getType());
                values.put("lastMsg", historyBean.getLastMsg());
                values.put("lastTime", historyBean.getLastTimeLong());
                // a message or a rename carries the conversation's current name
                if (!historyBean.getGroupName().isEmpty()) values.put("groupName", historyBean.getGroupName());
                if (!historyBean.getName().isEmpty()) values.put("name", historyBean.getName());
                values.put("newMsgCount", cursor.getInt(0) + addCount);
                db.update(HISTORY_TABLE, values, "sessionID=?", new String[]{historyBean.getSessionID()});
                return;
            }
        } finally {
            cursor.close();
        }
        // No row exists for the session, so this is a full insert whose counter starts at the
        // increment, 0 for a read entry.
        ContentValues values = new ContentValues();
        values.put("sessionID", historyBean.getSessionID());
        values.put("type", historyBean.getType());
        values.put("groupInfo", historyBean.getGroupInfo());
        values.put("group_avatar", historyBean.getGroup_avatar());
        values.put("groupName", historyBean.getGroupName());
        values.put("name", historyBean.getName());
        values.put("conversation_id", historyBean.getConversation_id());
        values.put("groupId", historyBean.getGroupId());
        values.put("lastTime", historyBean.getLastTimeLong());
        values.put("lastMsg", historyBean.getLastMsg());
        values.put("newMsgCount", addCount);
        db.insert(HISTORY_TABLE, null, values);
    }

    /** Stores the conversation's group information (members, group name as groupInfo holds them). */
    public static void updateHistory(HistoryBean historyBean) {
        ContentValues values = new ContentValues();
        values.put("groupInfo", historyBean.getGroupInfo());
        db.update(HISTORY_TABLE, values, "sessionID=?", new String[]{historyBean.getSessionID()});
    }

    public static void updateHistoryAvatar(HistoryBean historyBean) {
        ContentValues values = new ContentValues();
        values.put("group_avatar", historyBean.getGroup_avatar());
        db.update(HISTORY_TABLE, values, "sessionID=?", new String[]{historyBean.getSessionID()});
    }

    /** Sets the conversation's time to getLastTime(). */
    public static void updateHistoryTime(HistoryBean historyBean) {
        ContentValues values = new ContentValues();
        // Writes the text form into the INTEGER column; SQLite's integer affinity stores numeric
        // text such as "1700000000" as a number, so the ordering in getHistoryList still works.
        values.put("lastTime", historyBean.getLastTime());
        db.update(HISTORY_TABLE, values, "sessionID=?", new String[]{historyBean.getSessionID()});
    }

    public static void updateHistoryName(HistoryBean historyBean) {
        ContentValues values = new ContentValues();
        values.put("groupName", historyBean.getGroupName());
        values.put("name", historyBean.getName());
        db.update(HISTORY_TABLE, values, "sessionID=?", new String[]{historyBean.getSessionID()});
    }

    private static HistoryBean readHistory(Cursor cursor) {
        HistoryBean bean = new HistoryBean();
        // Columns are looked up by name, so the column order of SELECT * does not matter.
        bean.setSessionID(cursor.getString(cursor.getColumnIndexOrThrow("sessionID")));
        bean.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        bean.setGroupInfo(cursor.getString(cursor.getColumnIndexOrThrow("groupInfo")));
        bean.setGroup_avatar(cursor.getString(cursor.getColumnIndexOrThrow("group_avatar")));
        bean.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
        bean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        bean.setConversation_id(cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        bean.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("groupId")));
        // The one stored time fills both bean fields, the number and its decimal text.
        long lastTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastTime"));
        bean.setLastTimeLong(lastTime);
        bean.setLastTime(String.valueOf(lastTime));
        bean.setLastMsg(cursor.getString(cursor.getColumnIndexOrThrow("lastMsg")));
        bean.setNewMsgCount(cursor.getInt(cursor.getColumnIndexOrThrow("newMsgCount")));
        return bean;
    }

    /** All conversations, the latest first. */
    public static List<HistoryBean> getHistoryList() {
        List<HistoryBean> list = new ArrayList<>();
        // Newest conversation first; rows with equal lastTime come back in no defined order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + HISTORY_TABLE + " ORDER BY lastTime DESC", null);
        try {
            while (cursor.moveToNext()) {
                list.add(readHistory(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The conversation of the session, or null. */
    public static HistoryBean getHistory(String sessionId) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + HISTORY_TABLE + " WHERE sessionID=?", new String[]{sessionId});
        try {
            return cursor.moveToFirst() ? readHistory(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the message in allMsgTable_ + its sessionID (made when missing); a message whose id is
     * already stored there is not stored again.
     */
    public static synchronized void saveMessage(MessageBean bean) {
        // The table is made before the duplicate check and the insert, so neither ever meets a
        // missing table.
        createMsgTable(bean.getSessionID());
        String table = MSG_TABLE_PREFIX + bean.getSessionID();
        // An empty msgId bypasses de-duplication; any non-empty id already in the table ends the
        // call without writing.
        if (!bean.getMsgId().isEmpty() && isExistenceMsgId(bean.getMsgId(), table)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgId", bean.getMsgId());
        values.put("sessionID", bean.getSessionID());
        values.put("conversation_id", bean.getConversation_id());
        values.put("timeLong", bean.getTimeLong());
        values.put("msg", bean.getMsg());
        values.put("fromId", bean.getFromId());
        values.put("readFlag", bean.getReadFlag());
        values.put("type", bean.getType());
        values.put("myAvatar", bean.getMyAvatar());
        values.put("otherAvatar", bean.getOtherAvatar());
        values.put("myName", bean.getMyName());
        values.put("otherName", bean.getOtherName());
        values.put("sendStatus", bean.getSendStatus());
        values.put("reader", bean.getReader());
        // insert takes the quoted name, the same identifier createMsgTable used.
        db.insert(quote(table), null, values);
    }

    /** The session's messages, the oldest first. */
    public static List<MessageBean> getMsgList(String sessionId) {
        List<MessageBean> list = new ArrayList<>();
        String table = MSG_TABLE_PREFIX + sessionId;
        if (!tableExists(table)) {
            return list;
        }
        // Orders by time, and within one timeLong by the insertion order kept in the autoincrement
        // id.
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table) + " ORDER BY timeLong, id", null);
        try {
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msgId")));
                bean.setSessionID(cursor.getString(cursor.getColumnIndexOrThrow("sessionID")));
                bean.setConversation_id(cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
                bean.setTimeLong(cursor.getLong(cursor.getColumnIndexOrThrow("timeLong")));
                bean.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("msg")));
                bean.setFromId(cursor.getString(cursor.getColumnIndexOrThrow("fromId")));
                bean.setReadFlag(cursor.getInt(cursor.getColumnIndexOrThrow("readFlag")));
                bean.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                bean.setMyAvatar(cursor.getString(cursor.getColumnIndexOrThrow("myAvatar")));
                bean.setOtherAvatar(cursor.getString(cursor.getColumnIndexOrThrow("otherAvatar")));
                bean.setMyName(cursor.getString(cursor.getColumnIndexOrThrow("myName")));
                bean.setOtherName(cursor.getString(cursor.getColumnIndexOrThrow("otherName")));
                bean.setSendStatus(cursor.getString(cursor.getColumnIndexOrThrow("sendStatus")));
                bean.setReader(cursor.getString(cursor.getColumnIndexOrThrow("reader")));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Removes the session's messages and its conversation row. */
    public static void deleteMsgList(String sessionId) {
        // Both the table and the history row go. A later saveMessage for the same session starts a
        // new empty table, but no history row exists until addHistory runs.
        db.execSQL("DROP TABLE IF EXISTS " + quote(MSG_TABLE_PREFIX + sessionId));
        db.delete(HISTORY_TABLE, "sessionID=?", new String[]{sessionId});
    }

    /** Adds readerId to the comma list of readers of the message (once). */
    public static synchronized void updateReader(String sessionId, String msgId, String readerId) {
        String table = MSG_TABLE_PREFIX + sessionId;
        if (!tableExists(table)) {
            return;
        }
        // Only the first matching row's readers are merged, but the update below writes the result
        // to every row with this msgId.
        Cursor cursor = db.rawQuery("SELECT reader FROM " + quote(table) + " WHERE msgId=?", new String[]{msgId});
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            String reader = cursor.getString(0);
            if (reader == null || reader.isEmpty()) {
                reader = readerId;
            } else if (("," + reader + ",").contains("," + readerId + ",")) {
                return;
            } else {
                reader = reader + "," + readerId;
            }
            ContentValues values = new ContentValues();
            values.put("reader", reader);
            db.update(quote(table), values, "msgId=?", new String[]{msgId});
        } finally {
            // Closing in finally also covers the early returns above.
            cursor.close();
        }
    }

    /**
     * The unread messages of the session, one character (their read flag "0") per message, so its
     * length is the unread count. The user's own messages are not unread.
     */
    public static String getIsReadMsg(String sessionId) {
        String table = MSG_TABLE_PREFIX + sessionId;
        if (!tableExists(table)) {
            return "";
        }
        // Each appended readFlag is 0, so three unread messages give "000".
        StringBuilder builder = new StringBuilder();
        // fromId<>? is not true for rows with a null fromId, so those rows are never counted.
        Cursor cursor = db.rawQuery("SELECT readFlag FROM " + quote(table) + " WHERE readFlag=0 AND fromId<>?",
                new String[]{MLOC.userId});
        try {
            while (cursor.moveToNext()) {
                builder.append(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return builder.toString();
    }

    /**
     * The newest local time per conversation, [{"conversation_id":"1119","createtime":"1700000000"}],
     * from the stored messages and the conversation rows (which also take the times of receipts and
     * notices that are not stored as messages), so a sync from these times moves on.
     */
    public static JSONArray getCreateTimeById() {
        // LinkedHashMap keeps conversations in the order first seen: message tables first, then
        // history rows.
        Map<String, Long> newest = new LinkedHashMap<>();
        for (String table : msgTables()) {
            // Grouped by conversation_id because the query does not assume one conversation per
            // table.
            Cursor cursor = db.rawQuery("SELECT conversation_id, MAX(timeLong) FROM " + quote(table) + " GROUP BY conversation_id", null);
            try {
                while (cursor.moveToNext()) {
                    putNewest(newest, cursor.getString(0), cursor.getLong(1));
                }
            } finally {
                cursor.close();
            }
        }
        // History times can be newer than any stored message: with messages peaking at 1700000000
        // and lastTime 1700000050 for the same conversation, putNewest keeps 1700000050.
        Cursor cursor = db.rawQuery("SELECT conversation_id, lastTime FROM " + HISTORY_TABLE, null);
        try {
            while (cursor.moveToNext()) {
                putNewest(newest, cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, Long> entry : newest.entrySet()) {
                JSONObject object = new JSONObject();
                object.put("conversation_id", entry.getKey());
                // The time is written as text, not as a JSON number.
                object.put("createtime", String.valueOf(entry.getValue()));
                array.put(object);
            }
        } catch (Exception e) {
            // A failed put leaves the entries built so far in the array, which is still returned.
            e.printStackTrace();
        }
        return array;
    }

    private static void putNewest(Map<String, Long> newest, String conversationId, long time) {
        Long known = newest.get(conversationId);
        // Keeps the larger time; an equal time leaves the first value in place.
        if (known == null || known < time) {
            newest.put(conversationId, time);
        }
    }

    /** Messages still "sending" (e.g. when the app stopped) become "failed". */
    public static void setSendingMsgToFail() {
        ContentValues values = new ContentValues();
        values.put("sendStatus", "failed");
        // Applies to every allMsgTable_ table, whichever session is open.
        for (String table : msgTables()) {
            db.update(quote(table), values, "sendStatus=?", new String[]{"sending"});
        }
    }
}
