/*
 * Reuses MessageDao's column mapping for a second table of Message rows. The subclass supplies its
 * own TABLENAME, Properties and static DDL helpers, which greenDAO and DaoMaster look up on this
 * class. Binding and reading are inherited unchanged.
 */
package net.cylalix.app.country.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HISTORY": the conversation list, one Message row per conversation (its latest
 * message). Same columns and mapping as MessageDao, in its own table.
 */
public class HistoryDao extends MessageDao {

    /**
     * Hides MessageDao.TABLENAME. DaoConfig reads this field from the registered class by
     * reflection, so statements built for a HistoryDao target HISTORY.
     */
    public static final String TABLENAME = "HISTORY";

    /** Properties of entity Message in table HISTORY (the same columns as MESSAGE). */
    public static class Properties {
        /**
         * Each entry is the very Property object from MessageDao.Properties, so ordinals and
         * column names match the inherited bindValues and readEntity. A query condition built from
         * either class names the same column. DaoConfig looks up this nested class by name, so it
         * has to exist here.
         */
        public final static Property Id = MessageDao.Properties.Id;
        public final static Property MsgId = MessageDao.Properties.MsgId;
        public final static Property Type = MessageDao.Properties.Type;
        public final static Property SubType = MessageDao.Properties.SubType;
        public final static Property SubTypeName = MessageDao.Properties.SubTypeName;
        public final static Property SubTypeImage = MessageDao.Properties.SubTypeImage;
        public final static Property FromId = MessageDao.Properties.FromId;
        public final static Property FromName = MessageDao.Properties.FromName;
        public final static Property ToId = MessageDao.Properties.ToId;
        public final static Property ToName = MessageDao.Properties.ToName;
        public final static Property Content = MessageDao.Properties.Content;
        public final static Property OldContent = MessageDao.Properties.OldContent;
        public final static Property CreateTime = MessageDao.Properties.CreateTime;
        public final static Property ReadTime = MessageDao.Properties.ReadTime;
        public final static Property TopTime = MessageDao.Properties.TopTime;
        public final static Property DifferTime = MessageDao.Properties.DifferTime;
        public final static Property MetaData = MessageDao.Properties.MetaData;
        public final static Property State = MessageDao.Properties.State;
        public final static Property IsGroup = MessageDao.Properties.IsGroup;
        public final static Property IsOpen = MessageDao.Properties.IsOpen;
        public final static Property FromOrTo = MessageDao.Properties.FromOrTo;
        public final static Property UserType = MessageDao.Properties.UserType;
        public final static Property Photo = MessageDao.Properties.Photo;
        public final static Property VoiceRead = MessageDao.Properties.VoiceRead;
        public final static Property PicProgress = MessageDao.Properties.PicProgress;
        public final static Property ImgSendSuccess = MessageDao.Properties.ImgSendSuccess;
        public final static Property Latitude = MessageDao.Properties.Latitude;
        public final static Property Longitude = MessageDao.Properties.Longitude;
    };

    public HistoryDao(DaoConfig config) {
        super(config);
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Static methods are hidden, not overridden. DaoMaster calls HistoryDao.createTable and
        // lands here, and this method hands TABLENAME to the inherited three-argument overload.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Built from TABLENAME with the same quoting and IF EXISTS rule as the other DAOs.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }
}
