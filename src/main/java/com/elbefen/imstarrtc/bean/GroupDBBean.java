/*
 * A greenDAO entity holding one department row, with plain accessors and no logic of its own.
 * UserDBBean loads it by key through its group_id, and a no-argument constructor sits beside the
 * full one.
 */
package com.elbefen.imstarrtc.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 通讯录部门. code holds the department's path of ids joined by "_" (for example "1_5_9").
 */
@Entity
public class GroupDBBean {
    /**
     * The primary key, matched against UserDBBean.group_id when a user's department is loaded.
     */
    @Id
    private Long id;
    private String name;
    /**
     * Held as text although id is a Long, so comparing it with an id needs a conversion.
     */
    private String parent_id;
    private String created_at;
    private String code;

    public GroupDBBean(Long id, String name, String parent_id, String created_at, String code) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.created_at = created_at;
        this.code = code;
    }

    public GroupDBBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return this.parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * The getter for code is named getCodes while its setter is setCode, so callers reading code
     * use this name.
     */
    public String getCodes() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
