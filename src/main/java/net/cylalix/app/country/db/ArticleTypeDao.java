/*
 * Maps ArticleType to one SQLite table keyed by the text ARTICLE_TYPE_ID, in greenDAO's
 * AbstractDao form. Properties, createTable, bindValues and readEntity share one column order and
 * must change together. isSubscribe is a primitive stored NOT NULL. IS_LOCK and SUBCRIBE_TIME hold
 * the wrapper types Boolean and Long and are nullable, so an unset value stays distinct from false
 * or 0.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.cylalix.app.country.entity.ArticleType;

/** DAO for table "ARTICLE_TYPE" (entity.ArticleType). */
public class ArticleTypeDao extends AbstractDao<ArticleType, String> {

    public static final String TABLENAME = "ARTICLE_TYPE";

    /**
     * Properties of entity ArticleType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ArticleTypeId = new Property(0, String.class, "articleTypeId", true, "ARTICLE_TYPE_ID");
        public final static Property ArticleTypeName = new Property(1, String.class, "articleTypeName", false, "ARTICLE_TYPE_NAME");
        public final static Property ArticleTitle = new Property(2, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public final static Property ArticleSubImage = new Property(3, String.class, "articleSubImage", false, "ARTICLE_SUB_IMAGE");
        public final static Property ArticleTypeImage = new Property(4, String.class, "articleTypeImage", false, "ARTICLE_TYPE_IMAGE");
        public final static Property ArticleTypeDigest = new Property(5, String.class, "articleTypeDigest", false, "ARTICLE_TYPE_DIGEST");
        /**
         * A primitive boolean, hence a NOT NULL column; the two properties after it use wrapper
         * types and may be null.
         */
        public final static Property IsSubscribe = new Property(6, boolean.class, "isSubscribe", false, "IS_SUBSCRIBE");
        public final static Property IsLock = new Property(7, Boolean.class, "isLock", false, "IS_LOCK");
        public final static Property SubcribeTime = new Property(8, Long.class, "subcribeTime", false, "SUBCRIBE_TIME");
    };

    public ArticleTypeDao(DaoConfig config) {
        super(config);
    }

    public ArticleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_TYPE\" (" + //
                "\"ARTICLE_TYPE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: articleTypeId
                "\"ARTICLE_TYPE_NAME\" TEXT," + // 1: articleTypeName
                "\"ARTICLE_TITLE\" TEXT," + // 2: articleTitle
                "\"ARTICLE_SUB_IMAGE\" TEXT," + // 3: articleSubImage
                "\"ARTICLE_TYPE_IMAGE\" TEXT," + // 4: articleTypeImage
                "\"ARTICLE_TYPE_DIGEST\" TEXT," + // 5: articleTypeDigest
                "\"IS_SUBSCRIBE\" INTEGER NOT NULL ," + // 6: isSubscribe
                "\"IS_LOCK\" INTEGER," + // 7: isLock
                "\"SUBCRIBE_TIME\" INTEGER);"); // 8: subcribeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_TYPE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleType entity) {
        // The compiled statement is reused across entities, so earlier bindings are cleared first.
        stmt.clearBindings();
        DbUtil.bind(stmt, 1, entity.getArticleTypeId());
        DbUtil.bind(stmt, 2, entity.getArticleTypeName());
        DbUtil.bind(stmt, 3, entity.getArticleTitle());
        DbUtil.bind(stmt, 4, entity.getArticleSubImage());
        DbUtil.bind(stmt, 5, entity.getArticleTypeImage());
        DbUtil.bind(stmt, 6, entity.getArticleTypeDigest());
        // Stored as 1 or 0 for the NOT NULL IS_SUBSCRIBE column; indexes are 1-based, one above
        // each Property ordinal.
        stmt.bindLong(7, entity.getIsSubscribe() ? 1L : 0L);
        // The wrapper values go through DbUtil.bind, like the strings, rather than bindLong, which
        // takes only a primitive.
        DbUtil.bind(stmt, 8, entity.getIsLock());
        DbUtil.bind(stmt, 9, entity.getSubcribeTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset.
        return DbUtil.getString(cursor, offset + 0);
    }

    @Override
    public ArticleType readEntity(Cursor cursor, int offset) {
        ArticleType entity = new ArticleType();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArticleType entity, int offset) {
        entity.setArticleTypeId(DbUtil.getString(cursor, offset + 0));
        entity.setArticleTypeName(DbUtil.getString(cursor, offset + 1));
        entity.setArticleTitle(DbUtil.getString(cursor, offset + 2));
        entity.setArticleSubImage(DbUtil.getString(cursor, offset + 3));
        entity.setArticleTypeImage(DbUtil.getString(cursor, offset + 4));
        entity.setArticleTypeDigest(DbUtil.getString(cursor, offset + 5));
        // Any non-zero value reads as true. The nullable columns after it are read through DbUtil
        // instead of the primitive cursor getters, which cannot return null.
        entity.setIsSubscribe(cursor.getShort(offset + 6) != 0);
        entity.setIsLock(DbUtil.getBoolean(cursor, offset + 7));
        entity.setSubcribeTime(DbUtil.getLong(cursor, offset + 8));
    }

    @Override
    protected String updateKeyAfterInsert(ArticleType entity, long rowId) {
        // Rows are keyed by the text id, so the entity's own id is returned and rowId is ignored.
        return entity.getArticleTypeId();
    }

    @Override
    public String getKey(ArticleType entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getArticleTypeId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
