/*
 * Builds one set of DAOs over a single database. Each DAO gets its own copy of the master's config
 * with an identity scope of the requested type. Entity classes are registered so the session's
 * generic entity methods can find their DAO. clear empties those caches, and the getters return
 * the same DAO instances for the life of the session.
 */
package net.cylalix.app.country.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import net.cylalix.app.country.entity.ArticleType;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs; each one holds the identity scope that clear()
     * empties.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig articleTypeDaoConfig;
    private final DaoConfig subnumberDaoConfig;
    private final DaoConfig archivesShowDaoConfig;

    private final MessageDao messageDao;
    private final HistoryDao historyDao;
    private final ContactDao contactDao;
    private final GroupDao groupDao;
    private final UserDao userDao;
    private final ArticleTypeDao articleTypeDao;
    private final SubnumberDao subnumberDao;
    private final ArchivesShowDao archivesShowDao;

    /**
     * daoConfigMap must contain every DAO class used below, as the DaoMaster constructor fills it.
     * A missing entry makes get return null, and the clone call then throws.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's entry untouched, so each session sets up its own identity
        // scope instead of sharing one with other sessions.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);
        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);
        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        articleTypeDaoConfig = daoConfigMap.get(ArticleTypeDao.class).clone();
        articleTypeDaoConfig.initIdentityScope(type);
        subnumberDaoConfig = daoConfigMap.get(SubnumberDao.class).clone();
        subnumberDaoConfig.initIdentityScope(type);
        archivesShowDaoConfig = daoConfigMap.get(ArchivesShowDao.class).clone();
        archivesShowDaoConfig.initIdentityScope(type);

        // The configs must be ready by this point, because each DAO takes its config and this
        // session in its constructor.
        messageDao = new MessageDao(messageDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        articleTypeDao = new ArticleTypeDao(articleTypeDaoConfig, this);
        subnumberDao = new SubnumberDao(subnumberDaoConfig, this);
        archivesShowDao = new ArchivesShowDao(archivesShowDaoConfig, this);

        // Message rows live in two tables; the session-level entity methods use MESSAGE.
        registerDao(Message.class, messageDao);
        registerDao(Contact.class, contactDao);
        registerDao(Group.class, groupDao);
        registerDao(User.class, userDao);
        // ArticleType comes from the entity package, unlike the other entity classes registered
        // here.
        registerDao(ArticleType.class, articleTypeDao);
        registerDao(Subnumber.class, subnumberDao);
        registerDao(ArchivesShow.class, archivesShowDao);
    }

    public void clear() {
        // Drops cached entities only; rows in the database are untouched. Objects already handed
        // out stay usable, but later loads read fresh copies.
        messageDaoConfig.getIdentityScope().clear();
        historyDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        articleTypeDaoConfig.getIdentityScope().clear();
        subnumberDaoConfig.getIdentityScope().clear();
        archivesShowDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance built in the constructor, so every call within one session shares one
     * DAO and its cache.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ArticleTypeDao getArticleTypeDao() {
        return articleTypeDao;
    }

    public SubnumberDao getSubnumberDao() {
        return subnumberDao;
    }

    public ArchivesShowDao getArchivesShowDao() {
        return archivesShowDao;
    }
}
