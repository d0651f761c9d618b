/*
 * Maps User objects to USER rows under the same scheme as the other DAOs: property ordinal n,
 * cursor column offset+n and statement index n+1. The key is an autoincrement long _id, which
 * SQLite assigns and which is copied into the entity after insert. PERSON_ID is additionally
 * unique, so one person gets at most one row.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "USER". */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key on the "_id" column; it is boxed, so an unsaved User has a null key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PersonId = new Property(1, String.class, "personId", false, "PERSON_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Account = new Property(3, String.class, "account", false, "ACCOUNT");
        public final static Property UserType = new Property(4, String.class, "userType", false, "USER_TYPE");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property Mobnum = new Property(6, String.class, "mobnum", false, "MOBNUM");
        public final static Property Organame = new Property(7, String.class, "organame", false, "ORGANAME");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property GroupId = new Property(9, String.class, "groupId", false, "GROUP_ID");
    };

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UNIQUE on PERSON_ID makes a plain insert fail when that personId is already stored.
        // AUTOINCREMENT keeps the ids of deleted users from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PERSON_ID\" TEXT UNIQUE ," + // 1: personId
                "\"NAME\" TEXT," + // 2: name
                "\"ACCOUNT\" TEXT," + // 3: account
                "\"USER_TYPE\" TEXT," + // 4: userType
                "\"PHOTO\" TEXT," + // 5: photo
                "\"MOBNUM\" TEXT," + // 6: mobnum
                "\"ORGANAME\" TEXT," + // 7: organame
                "\"STATE\" TEXT," + // 8: state
                "\"GROUP_ID\" TEXT);"); // 9: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clears values left from the previous entity bound to this reused statement.
        stmt.clearBindings();
        // All ten values go through DbUtil, because every column in this table allows NULL.
        DbUtil.bind(stmt, 1, entity.getId());
        DbUtil.bind(stmt, 2, entity.getPersonId());
        DbUtil.bind(stmt, 3, entity.getName());
        DbUtil.bind(stmt, 4, entity.getAccount());
        DbUtil.bind(stmt, 5, entity.getUserType());
        DbUtil.bind(stmt, 6, entity.getPhoto());
        DbUtil.bind(stmt, 7, entity.getMobnum());
        DbUtil.bind(stmt, 8, entity.getOrganame());
        DbUtil.bind(stmt, 9, entity.getState());
        DbUtil.bind(stmt, 10, entity.getGroupId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset+0 is the _id column when the entity's columns begin partway through a wider
        // cursor.
        return DbUtil.getLong(cursor, offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        // Shares the filling overload, so a new object and a reused one are read the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // The reads mirror bindValues: cursor column offset+n fills the field bound at statement
        // index n+1.
        entity.setId(DbUtil.getLong(cursor, offset + 0));
        entity.setPersonId(DbUtil.getString(cursor, offset + 1));
        entity.setName(DbUtil.getString(cursor, offset + 2));
        entity.setAccount(DbUtil.getString(cursor, offset + 3));
        entity.setUserType(DbUtil.getString(cursor, offset + 4));
        entity.setPhoto(DbUtil.getString(cursor, offset + 5));
        entity.setMobnum(DbUtil.getString(cursor, offset + 6));
        entity.setOrganame(DbUtil.getString(cursor, offset + 7));
        entity.setState(DbUtil.getString(cursor, offset + 8));
        entity.setGroupId(DbUtil.getString(cursor, offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the new row id, so the same object can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Returns null when the entity is null or has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
