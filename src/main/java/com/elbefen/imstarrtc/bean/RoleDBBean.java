/*
 * A greenDAO entity for one role row, an id and a title with plain accessors, which UserDBBean
 * loads by its role_id.
 */
package com.elbefen.imstarrtc.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 通讯录人员角色.
 */
@Entity
public class RoleDBBean {
    @Id
    private Long id;
    private String title;

    public RoleDBBean(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public RoleDBBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
