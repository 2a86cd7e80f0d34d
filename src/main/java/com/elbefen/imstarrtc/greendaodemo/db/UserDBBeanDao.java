/*
 * Maps UserDBBean objects to the twelve-column USER_DBBEAN table. The column order is fixed by the
 * Properties ordinals 0–11, and the same order is used by createTable, by the bindValues parameter
 * indexes (ordinal + 1) and by the readEntity cursor positions (offset + ordinal). Unlike the
 * other two DAOs, this one keeps the DaoSession it was built with and attaches it to every entity
 * the base class attaches, so a loaded user carries a reference to the session.
 */
package com.elbefen.imstarrtc.greendaodemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.elbefen.imstarrtc.bean.UserDBBean;

/**
 * DAO for table "USER_DBBEAN".
 */
public class UserDBBeanDao extends AbstractDao<UserDBBean, Long> {

    public static final String TABLENAME = "USER_DBBEAN";

    /**
     * Properties of entity UserDBBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Ordinals 10 and 11 are the only Long fields besides the
         * key: group_id and role_id, stored as INTEGER.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Real_name = new Property(1, String.class, "real_name", false, "REAL_NAME");
        public final static Property Face = new Property(2, String.class, "face", false, "FACE");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Qq = new Property(5, String.class, "qq", false, "QQ");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Sex = new Property(8, String.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(9, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Group_id = new Property(10, Long.class, "group_id", false, "GROUP_ID");
        public final static Property Role_id = new Property(11, Long.class, "role_id", false, "ROLE_ID");
    }

    /**
     * The session passed to the constructor, kept here for attachEntity to hand to entities.
     */
    private DaoSession daoSession;

    public UserDBBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The field is stored in addition to passing the session to super, because attachEntity
        // needs it later.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the ordinals: _id at 0, REAL_NAME at 1, and so on through
        // ROLE_ID at 11. The ordinal comments mark each position.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_DBBEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REAL_NAME\" TEXT," + // 1: real_name
                "\"FACE\" TEXT," + // 2: face
                "\"PHONE\" TEXT," + // 3: phone
                "\"ADDRESS\" TEXT," + // 4: address
                "\"QQ\" TEXT," + // 5: qq
                "\"EMAIL\" TEXT," + // 6: email
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"SEX\" TEXT," + // 8: sex
                "\"BIRTHDAY\" TEXT," + // 9: birthday
                "\"GROUP_ID\" INTEGER," + // 10: group_id
                "\"ROLE_ID\" INTEGER);"); // 11: role_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DBBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserDBBean entity) {
        // Clears old bindings first, because any null field is skipped and would otherwise keep
        // the last entity's value instead of becoming SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based: ordinal 0 (id) binds at 1 and ordinal 11 (role_id) at
            // 12.
            stmt.bindLong(1, id);
        }

        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(2, real_name);
        }

        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(3, face);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }

        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(6, qq);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(9, sex);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }

        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            // group_id and role_id use bindLong, which matches their INTEGER columns and Long
            // fields.
            stmt.bindLong(11, group_id);
        }

        Long role_id = entity.getRole_id();
        if (role_id != null) {
            stmt.bindLong(12, role_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserDBBean entity) {
        // Mirror of the DatabaseStatement overload for SQLiteStatement. The index and field order
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(2, real_name);
        }

        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(3, face);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }

        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(6, qq);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(9, sex);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }

        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(11, group_id);
        }

        Long role_id = entity.getRole_id();
        if (role_id != null) {
            stmt.bindLong(12, role_id);
        }
    }

    @Override
    protected final void attachEntity(UserDBBean entity) {
        // The base class's attach step runs first, then the session is set on the entity so the
        // entity can reach this session's DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0. offset is where this entity's columns start, which may be
        // past other columns in a combined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserDBBean readEntity(Cursor cursor, int offset) {
        // Twelve constructor arguments in ordinal order. Each is null when its column is NULL,
        // including the two Long references at offset + 10 and offset + 11.
        UserDBBean entity = new UserDBBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // real_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // face
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // qq
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // birthday
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // group_id
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // role_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserDBBean entity, int offset) {
        // Refills an existing entity field by field with the same positions as the constructor
        // path. It does not set the session; that is done by attachEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReal_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFace(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQq(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBirthday(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getLong is only reached for non-NULL columns, so a user with no group or role keeps null
        // rather than 0.
        entity.setGroup_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setRole_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserDBBean entity, long rowId) {
        // After an insert, the row id is written into the entity's id. For example, rowId 3 makes
        // getId() return 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserDBBean entity) {
        // A null entity returns null instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserDBBean entity) {
        // Dereferences entity without a null check, so callers must pass a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true permits in-place refill of already loaded entities by the base class.
        return true;
    }

}
