/*
 * Carries one conversation between CoreDB and its callers. CoreDB.readHistory fills every field
 * from a history row, while addHistory and the updateHistory* methods each read only the fields
 * they write. sessionID selects the row in every case. The bean keeps the time twice, as text and
 * as a number, and which copy counts depends on the CoreDB method it is passed to.
 */
package com.elbefen.imstarrtc.bean;

/**
 * One conversation row of the message list (CoreDB history table). lastMsg is the DES3 text of the last message.
 */
public class HistoryBean {
    private String type = "";
    /**
     * Written on insert and by updateHistory only; the merge path of addHistory leaves the stored
     * value as it was.
     */
    private String groupInfo = "";
    private String group_avatar = "";
    /**
     * On an existing row addHistory writes groupName and name only when they are non-empty, so an
     * empty value here keeps the stored name.
     */
    private String groupName = "";
    private String name = "";
    /**
     * Primary key of the history row and, prefixed with allMsgTable_, the name of the
     * conversation's message table.
     */
    private String sessionID = "";
    private String conversation_id = "";
    private String groupId = "";
    /**
     * Read by updateHistoryTime only; readHistory sets it to the decimal text of lastTimeLong, so
     * 1700000000 becomes "1700000000".
     */
    private String lastTime = "";
    /**
     * The time addHistory stores, and the one getHistoryList sorts on, newest first.
     */
    private long lastTimeLong;
    private String lastMsg = "";
    /**
     * Passed to addHistory it is an increment, added to the stored count unless the entry is read:
     * a stored 3 plus 2 gives 5. Read back from CoreDB it is the stored total.
     */
    private int newMsgCount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getGroup_avatar() {
        return group_avatar;
    }

    public void setGroup_avatar(String group_avatar) {
        this.group_avatar = group_avatar;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTimeLong() {
        return lastTimeLong;
    }

    public void setLastTimeLong(long lastTimeLong) {
        this.lastTimeLong = lastTimeLong;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
