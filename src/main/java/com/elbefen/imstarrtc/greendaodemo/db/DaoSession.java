/*
 * Maps three entity types to their DAOs for one database connection. The constructor clones each
 * DAO's config from the shared map, gives the clone an identity scope of the requested type,
 * builds the DAO on it, and registers the DAO under its entity class. The getters then hand out
 * these DAOs.
 */
package com.elbefen.imstarrtc.greendaodemo.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.elbefen.imstarrtc.bean.GroupDBBean;
import com.elbefen.imstarrtc.bean.RoleDBBean;
import com.elbefen.imstarrtc.bean.UserDBBean;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies of the shared configs, so this session's identity caches are not shared with
     * other sessions built from the same map.
     */
    private final DaoConfig groupDBBeanDaoConfig;
    private final DaoConfig roleDBBeanDaoConfig;
    private final DaoConfig userDBBeanDaoConfig;

    private final GroupDBBeanDao groupDBBeanDao;
    private final RoleDBBeanDao roleDBBeanDao;
    private final UserDBBeanDao userDBBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clone before initIdentityScope, because that call changes the config it is given. If a
        // DAO class is missing from the map, get returns null and clone throws a
        // NullPointerException.
        groupDBBeanDaoConfig = daoConfigMap.get(GroupDBBeanDao.class).clone();
        groupDBBeanDaoConfig.initIdentityScope(type);

        roleDBBeanDaoConfig = daoConfigMap.get(RoleDBBeanDao.class).clone();
        roleDBBeanDaoConfig.initIdentityScope(type);

        userDBBeanDaoConfig = daoConfigMap.get(UserDBBeanDao.class).clone();
        userDBBeanDaoConfig.initIdentityScope(type);

        // Each DAO gets this session. UserDBBeanDao keeps it so it can attach the session to the
        // entities it loads.
        groupDBBeanDao = new GroupDBBeanDao(groupDBBeanDaoConfig, this);
        roleDBBeanDao = new RoleDBBeanDao(roleDBBeanDaoConfig, this);
        userDBBeanDao = new UserDBBeanDao(userDBBeanDaoConfig, this);

        // Registering keys each DAO by entity class, so the base session's generic calls on an
        // entity object reach the matching DAO.
        registerDao(GroupDBBean.class, groupDBBeanDao);
        registerDao(RoleDBBean.class, roleDBBeanDao);
        registerDao(UserDBBean.class, userDBBeanDao);
    }

    public GroupDBBeanDao getGroupDBBeanDao() {
        return groupDBBeanDao;
    }

    public RoleDBBeanDao getRoleDBBeanDao() {
        return roleDBBeanDao;
    }

    public UserDBBeanDao getUserDBBeanDao() {
        return userDBBeanDao;
    }

}
