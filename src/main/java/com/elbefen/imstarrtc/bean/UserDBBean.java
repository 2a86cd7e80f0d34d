/*
 * A greenDAO entity for one person, whose department and role are foreign keys resolved lazily.
 * getGroupDBBean and getRoleDBBean each load the target through the DaoSession set by
 * __setDaoSession. Each caches the loaded entity together with the key it was loaded for, and
 * reloads only when group_id or role_id no longer matches that key. An entity built with a
 * constructor and never given a session throws on either getter, while the plain field accessors
 * work either way.
 */
package com.elbefen.imstarrtc.bean;

import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;
import com.elbefen.imstarrtc.greendaodemo.db.GroupDBBeanDao;
import com.elbefen.imstarrtc.greendaodemo.db.RoleDBBeanDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 通讯录人员. The row holds its department's id (group_id) and its role's id (role_id); the
 * department and the role are loaded through the DaoSession the entity is attached to.
 */
@Entity
public class UserDBBean {
    @Id
    private Long id;
    /**
     * Public, unlike the other columns, so it can be read or changed without going through the
     * accessor.
     */
    public String real_name;
    private String face;
    private String phone;
    private String address;
    private String qq;
    private String email;
    private String description;
    private String sex;
    private String birthday;
    /**
     * Key of the department loaded by getGroupDBBean; changing it through setGroup_id makes the
     * next call reload.
     */
    private Long group_id;
    /**
     * Key of the role loaded by getRoleDBBean, cached the same way as the department.
     */
    private Long role_id;

    @ToOne(joinProperty = "group_id")
    private GroupDBBean groupDBBean;
    /**
     * The group_id the cached groupDBBean was loaded for, where null means nothing has been loaded
     * yet; being transient, greenDAO does not persist it.
     */
    private transient Long groupDBBean__resolvedKey;

    @ToOne(joinProperty = "role_id")
    private RoleDBBean roleDBBean;
    private transient Long roleDBBean__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public UserDBBean(Long id, String real_name, String face, String phone, String address, String qq, String email, String description, String sex, String birthday, Long group_id, Long role_id) {
        this.id = id;
        this.real_name = real_name;
        this.face = face;
        this.phone = phone;
        this.address = address;
        this.qq = qq;
        this.email = email;
        this.description = description;
        this.sex = sex;
        this.birthday = birthday;
        this.group_id = group_id;
        this.role_id = role_id;
    }

    public UserDBBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReal_name() {
        return this.real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getFace() {
        return this.face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getQq() {
        return this.qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Long getGroup_id() {
        return this.group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    public Long getRole_id() {
        return this.role_id;
    }

    public void setRole_id(Long role_id) {
        this.role_id = role_id;
    }

    /** To-one relationship, resolved on first access. */
    public GroupDBBean getGroupDBBean() {
        Long __key = this.group_id;
        // Reloads when nothing has been resolved yet or the key has changed: resolved 5 with
        // group_id now 7 loads department 7. If group_id is null the resolved key stays null, so
        // each call goes back to the DAO.
        if (groupDBBean__resolvedKey == null || !groupDBBean__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Without a session no DAO has attached this entity, so there is no way to load
                // the department.
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupDBBeanDao targetDao = daoSession.getGroupDBBeanDao();
            GroupDBBean groupDBBeanNew = targetDao.load(__key);
            // The load runs outside the lock; only the entity and its key are stored together
            // under it.
            synchronized (this) {
                groupDBBean = groupDBBeanNew;
                groupDBBean__resolvedKey = __key;
            }
        }
        return groupDBBean;
    }

    /** To-one relationship, resolved on first access. */
    public RoleDBBean getRoleDBBean() {
        Long __key = this.role_id;
        // Same cache rule as the department: reload when unresolved or when role_id differs from
        // the key last loaded.
        if (roleDBBean__resolvedKey == null || !roleDBBean__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RoleDBBeanDao targetDao = daoSession.getRoleDBBeanDao();
            RoleDBBean roleDBBeanNew = targetDao.load(__key);
            synchronized (this) {
                roleDBBean = roleDBBeanNew;
                roleDBBean__resolvedKey = __key;
            }
        }
        return roleDBBean;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Until this runs, getGroupDBBean and getRoleDBBean throw DaoException on first use.
        this.daoSession = daoSession;
    }
}
