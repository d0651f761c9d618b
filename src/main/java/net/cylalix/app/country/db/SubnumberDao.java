/*
 * Maps Subnumber objects to SUBNUMBER rows, with the same column order shared by Properties,
 * createTable, bindValues and readEntity. The key is the caller-supplied subType text, not a
 * SQLite row id. Insertion therefore leaves the entity unchanged, and the key is simply read back
 * from it.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "SUBNUMBER". */
public class SubnumberDao extends AbstractDao<Subnumber, String> {

    public static final String TABLENAME = "SUBNUMBER";

    /**
     * Properties of entity Subnumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The text primary key; no other property is flagged as key.
         */
        public final static Property SubType = new Property(0, String.class, "subType", true, "SUB_TYPE");
        public final static Property SubTypeName = new Property(1, String.class, "subTypeName", false, "SUB_TYPE_NAME");
        public final static Property SubTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property Photo = new Property(3, String.class, "photo", false, "PHOTO");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UnReadCount = new Property(5, Long.class, "unReadCount", false, "UN_READ_COUNT");
    };

    public SubnumberDao(DaoConfig config) {
        super(config);
    }

    public SubnumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because SUB_TYPE is a NOT NULL primary key, inserting an entity with a null subType
        // fails. A plain insert of a subType already stored fails on the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBNUMBER\" (" + //
                "\"SUB_TYPE\" TEXT PRIMARY KEY NOT NULL ," + // 0: subType
                "\"SUB_TYPE_NAME\" TEXT," + // 1: subTypeName
                "\"SUB_TITLE\" TEXT," + // 2: subTitle
                "\"PHOTO\" TEXT," + // 3: photo
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"UN_READ_COUNT\" INTEGER);"); // 5: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBNUMBER\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Subnumber entity) {
        stmt.clearBindings();
        DbUtil.bind(stmt, 1, entity.getSubType());
        DbUtil.bind(stmt, 2, entity.getSubTypeName());
        DbUtil.bind(stmt, 3, entity.getSubTitle());
        DbUtil.bind(stmt, 4, entity.getPhoto());
        // Primitive long bound directly, because CREATE_TIME is NOT NULL.
        stmt.bindLong(5, entity.getCreateTime());
        // UN_READ_COUNT is the one nullable numeric column here, so it goes through DbUtil.
        DbUtil.bind(stmt, 6, entity.getUnReadCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return DbUtil.getString(cursor, offset + 0);
    }

    @Override
    public Subnumber readEntity(Cursor cursor, int offset) {
        Subnumber entity = new Subnumber();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Subnumber entity, int offset) {
        // Cursor column offset+n matches property ordinal n, exactly as in bindValues, where the
        // statement index is n+1.
        entity.setSubType(DbUtil.getString(cursor, offset + 0));
        entity.setSubTypeName(DbUtil.getString(cursor, offset + 1));
        entity.setSubTitle(DbUtil.getString(cursor, offset + 2));
        entity.setPhoto(DbUtil.getString(cursor, offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setUnReadCount(DbUtil.getLong(cursor, offset + 5));
    }

    @Override
    protected String updateKeyAfterInsert(Subnumber entity, long rowId) {
        // The row id SQLite reports is ignored, because the key is the subType the entity already
        // holds.
        return entity.getSubType();
    }

    @Override
    public String getKey(Subnumber entity) {
        // Returns null for a null entity or for one with no subType.
        return entity != null ? entity.getSubType() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
