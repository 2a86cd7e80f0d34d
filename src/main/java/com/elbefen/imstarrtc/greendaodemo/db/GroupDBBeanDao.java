/*
 * Maps GroupDBBean objects to the GROUP_DBBEAN SQLite table and back. Four orders must agree for
 * every column: the Properties ordinals, the createTable column order, the bindValues parameter
 * indexes (ordinal + 1), and the readEntity cursor positions (offset + ordinal). The key is the
 * "_id" INTEGER PRIMARY KEY. When an entity is inserted with a null id, SQLite picks the row id
 * and updateKeyAfterInsert copies it back into the entity.
 */
package com.elbefen.imstarrtc.greendaodemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.elbefen.imstarrtc.bean.GroupDBBean;

/**
 * DAO for table "GROUP_DBBEAN".
 */
public class GroupDBBeanDao extends AbstractDao<GroupDBBean, Long> {

    public static final String TABLENAME = "GROUP_DBBEAN";

    /**
     * Properties of entity GroupDBBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal (the cursor position relative to offset), the Java type,
         * the field name, the primary-key flag, and the column name. Only Id is marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Parent_id = new Property(2, String.class, "parent_id", false, "PARENT_ID");
        public final static Property Created_at = new Property(3, String.class, "created_at", false, "CREATED_AT");
        public final static Property Code = new Property(4, String.class, "code", false, "CODE");
    }

    public GroupDBBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the call does nothing on a database that already has the table,
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_DBBEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" TEXT," + // 2: parent_id
                "\"CREATED_AT\" TEXT," + // 3: created_at
                "\"CODE\" TEXT);"); // 4: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_DBBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupDBBean entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first leaves those parameters as SQL NULL instead of the previous entity's
        // values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters count from 1, so the index is the ordinal plus one: id 0 → 1, and
            // so on up to code 4 → 5.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(3, parent_id);
        }

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(4, created_at);
        }

        String code = entity.getCodes();
        if (code != null) {
            stmt.bindString(5, code);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement. Both overloads must bind the same fields to
     * the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupDBBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(3, parent_id);
        }

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(4, created_at);
        }

        String code = entity.getCodes();
        if (code != null) {
            stmt.bindString(5, code);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's columns begin in the cursor. It is 0 for a
        // plain query and larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupDBBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field rather
        // than a primitive default from getLong or getString.
        GroupDBBean entity = new GroupDBBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parent_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // created_at
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // code
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupDBBean entity, int offset) {
        // Refills an existing entity in place with the same column-to-field mapping as the
        // constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParent_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreated_at(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupDBBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is the key. For example, an insert that
        // returns rowId 7 sets the entity's id to 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupDBBean entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupDBBean entity) {
        // Unlike getKey, this reads entity directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to write loaded values into existing entity
        // objects.
        return true;
    }

}
