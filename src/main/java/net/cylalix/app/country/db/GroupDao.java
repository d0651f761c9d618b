/*
 * Maps Group to the GROUP table for greenDAO, keyed by the text groupId instead of a generated row
 * id. The Properties ordinals, the column order in createTable, the parameters in bindValues and
 * the cursor offsets in readEntity all follow one sequence, so a new column must go in the same
 * place in each. Inserts keep the key the caller set.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "GROUP". */
public class GroupDao extends AbstractDao<Group, String> {

    /**
     * GROUP is an SQL keyword, so every statement here wraps the table name in double quotes. Raw
     * SQL against this table needs the same quoting, or SQLite rejects it.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, and its String type matches the key type
         * argument of AbstractDao.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CreaterId = new Property(2, String.class, "createrId", false, "CREATER_ID");
        public final static Property CreaterName = new Property(3, String.class, "createrName", false, "CREATER_NAME");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property IsOpen = new Property(5, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property Often = new Property(6, Integer.class, "often", false, "OFTEN");
        public final static Property State = new Property(7, String.class, "state", false, "STATE");
        public final static Property Members = new Property(8, String.class, "members", false, "MEMBERS");
        public final static Property Photo = new Property(9, String.class, "photo", false, "PHOTO");
        public final static Property Orgaid = new Property(10, String.class, "orgaid", false, "ORGAID");
        public final static Property Organame = new Property(11, String.class, "organame", false, "ORGANAME");
    };

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GROUP_ID is TEXT PRIMARY KEY NOT NULL. Inserting a Group without an id fails, and so
        // does inserting an id that already exists, unless the insert replaces on conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" + //
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
                "\"GROUP_NAME\" TEXT," + // 1: groupName
                "\"CREATER_ID\" TEXT," + // 2: createrId
                "\"CREATER_NAME\" TEXT," + // 3: createrName
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 5: isOpen
                "\"OFTEN\" INTEGER," + // 6: often
                "\"STATE\" TEXT," + // 7: state
                "\"MEMBERS\" TEXT," + // 8: members
                "\"PHOTO\" TEXT," + // 9: photo
                "\"ORGAID\" TEXT," + // 10: orgaid
                "\"ORGANAME\" TEXT);"); // 11: organame
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Clears first because DbUtil.bind leaves nulls unbound. Otherwise a null field would keep
        // the previous entity's value.
        stmt.clearBindings();
        DbUtil.bind(stmt, 1, entity.getGroupId());
        DbUtil.bind(stmt, 2, entity.getGroupName());
        DbUtil.bind(stmt, 3, entity.getCreaterId());
        DbUtil.bind(stmt, 4, entity.getCreaterName());
        DbUtil.bind(stmt, 5, entity.getCreateTime());
        // Bound directly because isOpen is a primitive and its column is NOT NULL; true gives 1.
        stmt.bindLong(6, entity.getIsOpen() ? 1L : 0L);
        // Integer overload: a null often stays unbound and is stored as NULL.
        DbUtil.bind(stmt, 7, entity.getOften());
        DbUtil.bind(stmt, 8, entity.getState());
        DbUtil.bind(stmt, 9, entity.getMembers());
        DbUtil.bind(stmt, 10, entity.getPhoto());
        DbUtil.bind(stmt, 11, entity.getOrgaid());
        DbUtil.bind(stmt, 12, entity.getOrganame());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is this entity's first column in the cursor row, read as text.
        return DbUtil.getString(cursor, offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        Group entity = new Group();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setGroupId(DbUtil.getString(cursor, offset + 0));
        entity.setGroupName(DbUtil.getString(cursor, offset + 1));
        entity.setCreaterId(DbUtil.getString(cursor, offset + 2));
        entity.setCreaterName(DbUtil.getString(cursor, offset + 3));
        entity.setCreateTime(DbUtil.getLong(cursor, offset + 4));
        // Nonzero reads as true. The column is NOT NULL, so no null check is made.
        entity.setIsOpen(cursor.getShort(offset + 5) != 0);
        // Uses the nullable reader, so a NULL OFTEN comes back as null rather than 0.
        entity.setOften(DbUtil.getInt(cursor, offset + 6));
        entity.setState(DbUtil.getString(cursor, offset + 7));
        entity.setMembers(DbUtil.getString(cursor, offset + 8));
        entity.setPhoto(DbUtil.getString(cursor, offset + 9));
        entity.setOrgaid(DbUtil.getString(cursor, offset + 10));
        entity.setOrganame(DbUtil.getString(cursor, offset + 11));
    }

    @Override
    protected String updateKeyAfterInsert(Group entity, long rowId) {
        // The SQLite row id is ignored. The key is the groupId the caller set, and the entity is
        // left as it was.
        return entity.getGroupId();
    }

    @Override
    public String getKey(Group entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getGroupId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
