/*
 * Maps ArchivesShow to rows of one SQLite table with a text primary key, in greenDAO's AbstractDao
 * form. The Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes in
 * bindValues and the 0-based cursor offsets in readEntity all follow one order. Adding or moving a
 * column therefore means changing all four together. Booleans are stored as integers 0 or 1 and
 * the date as INTEGER, while text columns are written and read through DbUtil.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "ARCHIVES_SHOW". */
public class ArchivesShowDao extends AbstractDao<ArchivesShow, String> {

    public static final String TABLENAME = "ARCHIVES_SHOW";

    /**
     * Properties of entity ArchivesShow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key. Its column ID is also the entity key returned by
         * readKey and getKey.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property PicUrl = new Property(1, String.class, "picUrl", false, "PIC_URL");
        public final static Property PublishContent = new Property(2, String.class, "publishContent", false, "PUBLISH_CONTENT");
        public final static Property PublishDate = new Property(3, long.class, "publishDate", false, "PUBLISH_DATE");
        public final static Property PublisherName = new Property(4, String.class, "publisherName", false, "PUBLISHER_NAME");
        public final static Property PublisherChildId = new Property(5, String.class, "publisherChildId", false, "PUBLISHER_CHILD_ID");
        public final static Property JourneyTemplate = new Property(6, String.class, "journeyTemplate", false, "JOURNEY_TEMPLATE");
        public final static Property GroupShowType = new Property(7, String.class, "groupShowType", false, "GROUP_SHOW_TYPE");
        /**
         * DELETE is also an SQL keyword; it is double-quoted in the DDL, which lets SQLite accept
         * it as a column name.
         */
        public final static Property Delete = new Property(8, boolean.class, "delete", false, "DELETE");
        /**
         * This constant starts with a lower-case letter, unlike the others, and code using
         * Properties must refer to it by this exact name.
         */
        public final static Property isFromNet = new Property(9, boolean.class, "isFromNet", false, "IS_FROM_NET");
        public final static Property PublishId = new Property(10, String.class, "publishId", false, "PUBLISH_ID");
    };

    public ArchivesShowDao(DaoConfig config) {
        super(config);
    }

    public ArchivesShowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PUBLISH_DATE, DELETE and IS_FROM_NET are NOT NULL because they hold Java primitives,
        // which always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"ARCHIVES_SHOW\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PIC_URL\" TEXT," + // 1: picUrl
                "\"PUBLISH_CONTENT\" TEXT," + // 2: publishContent
                "\"PUBLISH_DATE\" INTEGER NOT NULL ," + // 3: publishDate
                "\"PUBLISHER_NAME\" TEXT," + // 4: publisherName
                "\"PUBLISHER_CHILD_ID\" TEXT," + // 5: publisherChildId
                "\"JOURNEY_TEMPLATE\" TEXT," + // 6: journeyTemplate
                "\"GROUP_SHOW_TYPE\" TEXT," + // 7: groupShowType
                "\"DELETE\" INTEGER NOT NULL ," + // 8: delete
                "\"IS_FROM_NET\" INTEGER NOT NULL ," + // 9: isFromNet
                "\"PUBLISH_ID\" TEXT);"); // 10: publishId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws an SQLException.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARCHIVES_SHOW\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArchivesShow entity) {
        // The compiled statement is reused across entities, so bindings from the previous one are
        // cleared first.
        stmt.clearBindings();
        // SQLiteStatement indexes start at 1, one above the Properties ordinal; for example
        // publishDate, ordinal 3, binds at 4.
        DbUtil.bind(stmt, 1, entity.getId());
        DbUtil.bind(stmt, 2, entity.getPicUrl());
        DbUtil.bind(stmt, 3, entity.getPublishContent());
        stmt.bindLong(4, entity.getPublishDate());
        DbUtil.bind(stmt, 5, entity.getPublisherName());
        DbUtil.bind(stmt, 6, entity.getPublisherChildId());
        DbUtil.bind(stmt, 7, entity.getJourneyTemplate());
        DbUtil.bind(stmt, 8, entity.getGroupShowType());
        // Booleans become 1 or 0, matching the INTEGER NOT NULL columns.
        stmt.bindLong(9, entity.getDelete() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsFromNet() ? 1L : 0L);
        DbUtil.bind(stmt, 11, entity.getPublishId());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query; the
        // key is the first of them.
        return DbUtil.getString(cursor, offset + 0);
    }

    @Override
    public ArchivesShow readEntity(Cursor cursor, int offset) {
        ArchivesShow entity = new ArchivesShow();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArchivesShow entity, int offset) {
        entity.setId(DbUtil.getString(cursor, offset + 0));
        entity.setPicUrl(DbUtil.getString(cursor, offset + 1));
        entity.setPublishContent(DbUtil.getString(cursor, offset + 2));
        entity.setPublishDate(cursor.getLong(offset + 3));
        entity.setPublisherName(DbUtil.getString(cursor, offset + 4));
        entity.setPublisherChildId(DbUtil.getString(cursor, offset + 5));
        entity.setJourneyTemplate(DbUtil.getString(cursor, offset + 6));
        entity.setGroupShowType(DbUtil.getString(cursor, offset + 7));
        // Any non-zero stored value reads back as true.
        entity.setDelete(cursor.getShort(offset + 8) != 0);
        entity.setIsFromNet(cursor.getShort(offset + 9) != 0);
        entity.setPublishId(DbUtil.getString(cursor, offset + 10));
    }

    @Override
    protected String updateKeyAfterInsert(ArchivesShow entity, long rowId) {
        // Rows are keyed by their text id, not the SQLite rowid, so the entity's own id is
        // returned and rowId is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(ArchivesShow entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
