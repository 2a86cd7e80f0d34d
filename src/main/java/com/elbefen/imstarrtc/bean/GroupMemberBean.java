/*
 * A plain holder for one conversation member's id, display name and avatar, with no logic beyond
 * accessors.
 */
package com.elbefen.imstarrtc.bean;

/**
 * One member of a conversation.
 */
public class GroupMemberBean {
    /**
     * All three fields start as empty strings, so a fresh bean never returns null; only a setter
     * given null changes that.
     */
    private String user_id = "";
    private String name = "";
    private String avatar = "";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
