/*
 * Carries one message row between CoreDB.saveMessage, which writes every field into the session's
 * table, and CoreDB.getMsgList, which reads them back in time order. sessionID chooses the table.
 * conversation_id, timeLong, readFlag, fromId, sendStatus and reader are also read or changed by
 * CoreDB's own queries.
 */
package com.elbefen.imstarrtc.bean;

/**
 * One stored message (CoreDB table allMsgTable_<sessionID>). msg is the DES3 text; reader is a comma list of the ids that read it.
 */
public class MessageBean {
    /**
     * Used for de-duplication in saveMessage and as the row selector in updateReader; an empty id
     * skips the duplicate check, so such a message is stored on every save.
     */
    private String msgId = "";
    private String sessionID = "";
    /**
     * getCreateTimeById groups each message table by this value to find the newest time per
     * conversation.
     */
    private String conversation_id = "";
    /**
     * Sort key of getMsgList; messages with equal times keep insertion order through the table's
     * autoincrement id.
     */
    private long timeLong;
    private String msg = "";
    private String fromId = "";
    /**
     * 0 marks the message unread for getIsReadMsg, which still skips messages whose fromId is
     * MLOC.userId.
     */
    private int readFlag;
    private String type = "";
    private String myAvatar = "";
    private String otherAvatar = "";
    private String myName = "";
    private String otherName = "";
    /**
     * Rows holding "sending" are rewritten to "failed" by CoreDB.setSendingMsgToFail across all
     * message tables.
     */
    private String sendStatus = "";
    /**
     * updateReader compares ids with commas on both sides, so a reader list "112" does not count
     * as containing id "12".
     */
    private String reader = "";

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMyAvatar() {
        return myAvatar;
    }

    public void setMyAvatar(String myAvatar) {
        this.myAvatar = myAvatar;
    }

    public String getOtherAvatar() {
        return otherAvatar;
    }

    public void setOtherAvatar(String otherAvatar) {
        this.otherAvatar = otherAvatar;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }
}
