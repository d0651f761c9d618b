/*
 * Maps Message objects to SQLite rows for greenDAO. Properties gives each column's ordinal and
 * name, createTable builds the schema, bindValues writes an entity into a prepared statement, and
 * readEntity copies a cursor row back. All of these share one order: property ordinal n is cursor
 * column offset+n and statement index n+1, because SQLite bind indexes start at 1. The
 * package-level createTable overload takes a table name, so the same column layout can be built
 * under a second table. The key is the long _id, which SQLite assigns and which is copied back
 * into the entity after insert.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE": every message kept on the device. HistoryDao keeps the same columns
 * in its own table.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; its column is "_id", not "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property SubType = new Property(3, String.class, "subType", false, "SUB_TYPE");
        public final static Property SubTypeName = new Property(4, String.class, "subTypeName", false, "SUB_TYPE_NAME");
        public final static Property SubTypeImage = new Property(5, String.class, "subTypeImage", false, "SUB_TYPE_IMAGE");
        public final static Property FromId = new Property(6, String.class, "fromId", false, "FROM_ID");
        public final static Property FromName = new Property(7, String.class, "fromName", false, "FROM_NAME");
        public final static Property ToId = new Property(8, String.class, "toId", false, "TO_ID");
        public final static Property ToName = new Property(9, String.class, "toName", false, "TO_NAME");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property OldContent = new Property(11, String.class, "oldContent", false, "OLD_CONTENT");
        /**
         * Declared as a primitive long, matching the NOT NULL CREATE_TIME column.
         */
        public final static Property CreateTime = new Property(12, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ReadTime = new Property(13, Long.class, "readTime", false, "READ_TIME");
        public final static Property TopTime = new Property(14, long.class, "topTime", false, "TOP_TIME");
        public final static Property DifferTime = new Property(15, long.class, "differTime", false, "DIFFER_TIME");
        public final static Property MetaData = new Property(16, long.class, "metaData", false, "META_DATA");
        public final static Property State = new Property(17, int.class, "state", false, "STATE");
        public final static Property IsGroup = new Property(18, int.class, "isGroup", false, "IS_GROUP");
        public final static Property IsOpen = new Property(19, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property FromOrTo = new Property(20, int.class, "fromOrTo", false, "FROM_OR_TO");
        public final static Property UserType = new Property(21, String.class, "userType", false, "USER_TYPE");
        public final static Property Photo = new Property(22, String.class, "photo", false, "PHOTO");
        public final static Property VoiceRead = new Property(23, boolean.class, "voiceRead", false, "VOICE_READ");
        public final static Property PicProgress = new Property(24, float.class, "picProgress", false, "PIC_PROGRESS");
        public final static Property ImgSendSuccess = new Property(25, Integer.class, "imgSendSuccess", false, "IMG_SEND_SUCCESS");
        public final static Property Latitude = new Property(26, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(27, double.class, "longitude", false, "LONGITUDE");
    };

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Delegates to the named overload with MESSAGE, so both tables get the identical layout
        // from one column list.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error
        // through execSQL.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    /** The table of Message rows under the given name (MESSAGE or HISTORY). */
    static void createTable(SQLiteDatabase db, boolean ifNotExists, String table) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table name is spliced into the statement inside double quotes, so it must be a plain
        // identifier. AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, and each
        // NOT NULL column corresponds to a primitive field of Message.
        db.execSQL("CREATE TABLE " + constraint + "\"" + table + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"SUB_TYPE\" TEXT," + // 3: subType
                "\"SUB_TYPE_NAME\" TEXT," + // 4: subTypeName
                "\"SUB_TYPE_IMAGE\" TEXT," + // 5: subTypeImage
                "\"FROM_ID\" TEXT," + // 6: fromId
                "\"FROM_NAME\" TEXT," + // 7: fromName
                "\"TO_ID\" TEXT," + // 8: toId
                "\"TO_NAME\" TEXT," + // 9: toName
                "\"CONTENT\" TEXT," + // 10: content
                "\"OLD_CONTENT\" TEXT," + // 11: oldContent
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 12: createTime
                "\"READ_TIME\" INTEGER," + // 13: readTime
                "\"TOP_TIME\" INTEGER NOT NULL ," + // 14: topTime
                "\"DIFFER_TIME\" INTEGER NOT NULL ," + // 15: differTime
                "\"META_DATA\" INTEGER NOT NULL ," + // 16: metaData
                "\"STATE\" INTEGER NOT NULL ," + // 17: state
                "\"IS_GROUP\" INTEGER NOT NULL ," + // 18: isGroup
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 19: isOpen
                "\"FROM_OR_TO\" INTEGER NOT NULL ," + // 20: fromOrTo
                "\"USER_TYPE\" TEXT," + // 21: userType
                "\"PHOTO\" TEXT," + // 22: photo
                "\"VOICE_READ\" INTEGER NOT NULL ," + // 23: voiceRead
                "\"PIC_PROGRESS\" REAL NOT NULL ," + // 24: picProgress
                "\"IMG_SEND_SUCCESS\" INTEGER," + // 25: imgSendSuccess
                "\"LATITUDE\" REAL NOT NULL ," + // 26: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 27: longitude
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused across entities, so clearing it first stops earlier values from
        // lingering in parameters this call does not set.
        stmt.clearBindings();
        // Index 1 is property ordinal 0; every later index is likewise the ordinal plus one.
        DbUtil.bind(stmt, 1, entity.getId());
        DbUtil.bind(stmt, 2, entity.getMsgId());
        // Index 3 is ordinal 2, the TYPE column. Primitive values are bound directly, while
        // nullable and text values go through DbUtil.
        stmt.bindLong(3, entity.getType());
        DbUtil.bind(stmt, 4, entity.getSubType());
        DbUtil.bind(stmt, 5, entity.getSubTypeName());
        DbUtil.bind(stmt, 6, entity.getSubTypeImage());
        DbUtil.bind(stmt, 7, entity.getFromId());
        DbUtil.bind(stmt, 8, entity.getFromName());
        DbUtil.bind(stmt, 9, entity.getToId());
        DbUtil.bind(stmt, 10, entity.getToName());
        DbUtil.bind(stmt, 11, entity.getContent());
        DbUtil.bind(stmt, 12, entity.getOldContent());
        stmt.bindLong(13, entity.getCreateTime());
        DbUtil.bind(stmt, 14, entity.getReadTime());
        stmt.bindLong(15, entity.getTopTime());
        stmt.bindLong(16, entity.getDifferTime());
        stmt.bindLong(17, entity.getMetaData());
        stmt.bindLong(18, entity.getState());
        stmt.bindLong(19, entity.getIsGroup());
        // Booleans are stored as 1 or 0 in INTEGER columns; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(20, entity.getIsOpen() ? 1L : 0L);
        stmt.bindLong(21, entity.getFromOrTo());
        DbUtil.bind(stmt, 22, entity.getUserType());
        DbUtil.bind(stmt, 23, entity.getPhoto());
        stmt.bindLong(24, entity.getVoiceRead() ? 1L : 0L);
        // The float is widened to a double for the REAL column; readEntity narrows it back with
        // getFloat.
        stmt.bindDouble(25, entity.getPicProgress());
        // Index 26 is ordinal 25, IMG_SEND_SUCCESS, one of the few nullable numeric columns.
        DbUtil.bind(stmt, 26, entity.isImgSendSuccess());
        stmt.bindDouble(27, entity.getLatitude());
        stmt.bindDouble(28, entity.getLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns begin later in a wider cursor; offset+0 is always the
        // _id column.
        return DbUtil.getLong(cursor, offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        // Delegates to the filling overload, so both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(DbUtil.getLong(cursor, offset + 0));
        entity.setMsgId(DbUtil.getString(cursor, offset + 1));
        // Columns declared NOT NULL are read straight from the cursor, while nullable ones go
        // through the DbUtil helpers.
        entity.setType(cursor.getInt(offset + 2));
        entity.setSubType(DbUtil.getString(cursor, offset + 3));
        entity.setSubTypeName(DbUtil.getString(cursor, offset + 4));
        entity.setSubTypeImage(DbUtil.getString(cursor, offset + 5));
        entity.setFromId(DbUtil.getString(cursor, offset + 6));
        entity.setFromName(DbUtil.getString(cursor, offset + 7));
        entity.setToId(DbUtil.getString(cursor, offset + 8));
        entity.setToName(DbUtil.getString(cursor, offset + 9));
        entity.setContent(DbUtil.getString(cursor, offset + 10));
        entity.setOldContent(DbUtil.getString(cursor, offset + 11));
        entity.setCreateTime(cursor.getLong(offset + 12));
        entity.setReadTime(DbUtil.getLong(cursor, offset + 13));
        entity.setTopTime(cursor.getLong(offset + 14));
        entity.setDifferTime(cursor.getLong(offset + 15));
        entity.setMetaData(cursor.getLong(offset + 16));
        entity.setState(cursor.getInt(offset + 17));
        entity.setIsGroup(cursor.getInt(offset + 18));
        // IS_OPEN holds 0 or 1 as written by bindValues; any nonzero value reads as true.
        entity.setIsOpen(cursor.getShort(offset + 19) != 0);
        entity.setFromOrTo(cursor.getInt(offset + 20));
        entity.setUserType(DbUtil.getString(cursor, offset + 21));
        entity.setPhoto(DbUtil.getString(cursor, offset + 22));
        entity.setVoiceRead(cursor.getShort(offset + 23) != 0);
        entity.setPicProgress(cursor.getFloat(offset + 24));
        // IMG_SEND_SUCCESS allows NULL, so it is read through DbUtil into the boxed field rather
        // than with cursor.getInt.
        entity.setImgSendSuccess(DbUtil.getInt(cursor, offset + 25));
        entity.setLatitude(cursor.getDouble(offset + 26));
        entity.setLongitude(cursor.getDouble(offset + 27));
    }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writing the new row id back lets a later update or delete of this same object reach its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // Returns null for a null entity and for one that was never inserted, because its id is
        // still null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO write changed entities back to their existing rows.
        return true;
    }
}
