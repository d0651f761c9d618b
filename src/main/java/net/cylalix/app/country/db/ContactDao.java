/*
 * Maps Contact to the CONTACT table for greenDAO. Properties names each column with its ordinal,
 * createTable and dropTable run the DDL, bindValues writes an entity into a prepared statement and
 * readEntity fills one from a cursor row. All three keep one column order: ordinal n is cursor
 * column offset + n and statement parameter n + 1. Inserts leave the key to SQLite and copy the
 * new row id back into the entity.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "CONTACT". */
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Table name used in the DDL below. greenDAO's DaoConfig also reads this public static field
     * by reflection to build its statements.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, and _id matches the column declared INTEGER
         * PRIMARY KEY AUTOINCREMENT below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Mobnum = new Property(3, String.class, "mobnum", false, "MOBNUM");
        public final static Property PersonId = new Property(4, String.class, "personId", false, "PERSON_ID");
        public final static Property UserType = new Property(5, String.class, "userType", false, "USER_TYPE");
        public final static Property PinYin = new Property(6, String.class, "pinYin", false, "PIN_YIN");
        public final static Property Zimu = new Property(7, String.class, "zimu", false, "ZIMU");
        public final static Property PostName = new Property(8, String.class, "postName", false, "POST_NAME");
        public final static Property Organame = new Property(9, String.class, "organame", false, "ORGANAME");
        public final static Property Photo = new Property(10, String.class, "photo", false, "PHOTO");
        public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
        public final static Property State = new Property(12, String.class, "state", false, "STATE");
        public final static Property Classid = new Property(13, String.class, "classid", false, "CLASSID");
        /**
         * The two primitive fields map to NOT NULL integer columns, and the boolean is stored as 1
         * or 0.
         */
        public final static Property IsOpen = new Property(14, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property IsGroup = new Property(15, int.class, "isGroup", false, "IS_GROUP");
    };

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CONTACT", and a
        // second call does nothing. With false, an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"NAME\" TEXT," + // 2: name
                "\"MOBNUM\" TEXT," + // 3: mobnum
                "\"PERSON_ID\" TEXT," + // 4: personId
                "\"USER_TYPE\" TEXT," + // 5: userType
                "\"PIN_YIN\" TEXT," + // 6: pinYin
                "\"ZIMU\" TEXT," + // 7: zimu
                "\"POST_NAME\" TEXT," + // 8: postName
                "\"ORGANAME\" TEXT," + // 9: organame
                "\"PHOTO\" TEXT," + // 10: photo
                "\"TYPE\" TEXT," + // 11: type
                "\"STATE\" TEXT," + // 12: state
                "\"CLASSID\" TEXT," + // 13: classid
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 14: isOpen
                "\"IS_GROUP\" INTEGER NOT NULL );"); // 15: isGroup
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Needed because DbUtil.bind skips null values. Without clearing, a null field would keep
        // the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
        // A null id stays unbound, so SQLite assigns the next row id on insert.
        DbUtil.bind(stmt, 1, entity.getId());
        DbUtil.bind(stmt, 2, entity.getAccount());
        DbUtil.bind(stmt, 3, entity.getName());
        DbUtil.bind(stmt, 4, entity.getMobnum());
        DbUtil.bind(stmt, 5, entity.getPersonId());
        DbUtil.bind(stmt, 6, entity.getUserType());
        DbUtil.bind(stmt, 7, entity.getPinYin());
        DbUtil.bind(stmt, 8, entity.getZimu());
        DbUtil.bind(stmt, 9, entity.getPostName());
        DbUtil.bind(stmt, 10, entity.getOrganame());
        DbUtil.bind(stmt, 11, entity.getPhoto());
        DbUtil.bind(stmt, 12, entity.getType());
        DbUtil.bind(stmt, 13, entity.getState());
        DbUtil.bind(stmt, 14, entity.getClassid());
        // Statement parameters are 1-based, so ordinal 14 becomes index 15. false binds 0 and true
        // binds 1.
        stmt.bindLong(15, entity.getIsOpen() ? 1L : 0L);
        stmt.bindLong(16, entity.getIsGroup());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is its first
        // column. A NULL _id yields null.
        return DbUtil.getLong(cursor, offset + 0);
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact();
        // Creates the bean and delegates, so both readEntity variants share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setId(DbUtil.getLong(cursor, offset + 0));
        entity.setAccount(DbUtil.getString(cursor, offset + 1));
        entity.setName(DbUtil.getString(cursor, offset + 2));
        entity.setMobnum(DbUtil.getString(cursor, offset + 3));
        entity.setPersonId(DbUtil.getString(cursor, offset + 4));
        entity.setUserType(DbUtil.getString(cursor, offset + 5));
        entity.setPinYin(DbUtil.getString(cursor, offset + 6));
        entity.setZimu(DbUtil.getString(cursor, offset + 7));
        entity.setPostName(DbUtil.getString(cursor, offset + 8));
        entity.setOrganame(DbUtil.getString(cursor, offset + 9));
        entity.setPhoto(DbUtil.getString(cursor, offset + 10));
        entity.setType(DbUtil.getString(cursor, offset + 11));
        entity.setState(DbUtil.getString(cursor, offset + 12));
        entity.setClassid(DbUtil.getString(cursor, offset + 13));
        // Any nonzero value reads as true, and a stored 0 reads as false.
        entity.setIsOpen(cursor.getShort(offset + 14) != 0);
        entity.setIsGroup(cursor.getInt(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Writes the SQLite row id into the entity so later update or delete calls find the row,
        // then returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
