/*
 * Exercises the greenDAO session that EyuApplication opens for the logged-in person, with inserts,
 * replaces, queries and deletes on the message, history, group, user and contact tables. setUp
 * logs in p1, calls initDB and empties all five tables, because the same database stays open from
 * one test to the next. The last test switches persons within the same process. It shows that each
 * person gets a separate database, and that getDaoSession already follows a new login before
 * initDB is called again.
 */
package net.cylalix.app.country.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local database as the screens and IM tasks use it: one database per person, with its tables and keys. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {

    /**
     * Session for p1, refreshed in setUp; the test that changes the login reads
     * EyuApplication.I.getDaoSession() again instead of using this field.
     */
    private DaoSession session;

    @Before
    public void setUp() {
        TestServer.login("p1", "1");
        EyuApplication.I.initDB();
        session = EyuApplication.I.getDaoSession();
        // the process keeps each person's database open across tests
        session.getMessageDao().deleteAll();
        session.getHistoryDao().deleteAll();
        session.getContactDao().deleteAll();
        session.getGroupDao().deleteAll();
        session.getUserDao().deleteAll();
    }

    /**
     * msgId is built from createTime, so two messages with the same createTime share a msgId; a
     * null readTime is what the unread query below selects on.
     */
    private static Message message(String toId, int type, long createTime, Long readTime) {
        Message m = new Message();
        m.setMsgId("m" + createTime);
        m.setToId(toId);
        m.setType(type);
        m.setCreateTime(createTime);
        m.setReadTime(readTime);
        m.setContent("消息" + createTime);
        return m;
    }

    @Test
    public void messagesAndConversationsAreKeptInTwoTables() {
        MessageDao messages = session.getMessageDao();
        HistoryDao history = session.getHistoryDao();
        Message first = message("u2", 0, 100, null);
        // Four rows: u2 type 0 unread at 100 and 300, u2 type 2 read at 200, and u3 type 80 at
        // 400. greenDAO writes the new keys back into the entities, which first.getId() relies on
        // later.
        messages.insertOrReplaceInTx(Arrays.asList(first, message("u2", 0, 300, null), message("u2", 2, 200, 5L),
                message("u3", 80, 400, null)));
        // The conversation row is a clone with its id cleared, so the history table gives it its
        // own key instead of reusing the message's id.
        Message conversation = first.clone();
        conversation.setId(null);
        history.insertInTx(conversation);

        QueryBuilder<Message> unread = messages.queryBuilder();
        // The u3 row fails the ToId test and the type-2 row fails ReadTime isNull, leaving the two
        // unread u2 rows; descending CreateTime puts 300 before 100.
        unread.where(MessageDao.Properties.ToId.eq("u2"), MessageDao.Properties.Type.in(0, 1, 2),
                MessageDao.Properties.ReadTime.isNull());
        unread.orderDesc(MessageDao.Properties.CreateTime);
        List<Message> list = unread.list();
        assertEquals(2, list.size());
        assertEquals(Long.valueOf(300), list.get(0).getCreateTime());
        assertNull(list.get(0).getReadTime());
        // With no where clause, buildCount counts all four rows.
        assertEquals(4, messages.queryBuilder().buildCount().count());
        assertEquals(1, history.queryBuilder().where(HistoryDao.Properties.ToId.eq("u2")).buildCount().count());

        // Deleting the message leaves its history copy in place; that copy is then found by
        // IsGroup 0, a field message() never sets, so the stored row is expected to hold 0 there.
        messages.deleteByKey(first.getId());
        assertEquals(3, messages.count());
        Message kept = history.queryBuilder().where(HistoryDao.Properties.IsGroup.eq(0)).unique();
        assertEquals("消息100", kept.getContent());
        kept.setContent("最新消息");
        history.updateInTx(kept);
        assertEquals("最新消息", history.queryBuilder().unique().getContent());
        // Updating the history row leaves the messages table alone: no message row holds the new
        // text.
        assertEquals(0, messages.queryBuilder().where(MessageDao.Properties.Content.like("%最新%")).count());
    }

    @Test
    public void groupsAndUsersAreKeyedByTheirServerIds() {
        GroupDao groups = session.getGroupDao();
        Group g = new Group("g1");
        g.setGroupName("旧名");
        Group often = new Group("g2");
        often.setOften(1);
        // Groups are keyed by the server id given to the constructor, so the new Group("g1") below
        // replaces the first row instead of adding one, and the count stays at 3.
        groups.insertOrReplaceInTx(g, often, new Group("g3"));
        Group renamed = new Group("g1");
        renamed.setGroupName("三年级家长群");
        renamed.setIsOpen(true);
        groups.insertOrReplaceInTx(renamed);
        assertEquals(3, groups.count());
        QueryBuilder<Group> shown = groups.queryBuilder();
        // Only the renamed g1 (isOpen true) and g2 (often 1) match, and g3 has neither; descending
        // IsOpen puts the open group first, so item 0 is g1 with its new name.
        shown.where(shown.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
        shown.orderDesc(GroupDao.Properties.IsOpen);
        List<Group> list = shown.list();
        assertEquals(2, list.size());
        assertEquals("三年级家长群", list.get(0).getGroupName());
        assertEquals("g2", list.get(1).getGroupId());

        UserDao users = session.getUserDao();
        User u = new User();
        u.setPersonId("u1");
        u.setName("张老师");
        users.insertOrReplaceInTx(u);
        User again = new User();
        again.setPersonId("u1");
        again.setName("张明");
        User other = new User();
        other.setPersonId("u2");
        // Users are keyed by personId: again replaces u1 with the new name and other adds u2, so
        // the table ends with two rows, and the in() query for u1 and u9 finds only u1 because u9
        // was never stored.
        users.insertOrReplaceInTx(again, other);
        List<User> found = users.queryBuilder().where(UserDao.Properties.PersonId.in("u1", "u9")).list();
        assertEquals(1, found.size());
        assertEquals("张明", found.get(0).getName());
        assertEquals(2, users.count());
    }

    @Test
    public void contactsAreFilteredByListType() {
        ContactDao contacts = session.getContactDao();
        // Each row is personId, name and list type; types are strings, so the filter below
        // compares with "1", not 1.
        String[][] rows = {{"c1", "张三", "1"}, {"c2", "李四", "1"}, {"c3", "张伟", "2"}};
        for (String[] row : rows) {
            Contact c = new Contact();
            c.setPersonId(row[0]);
            c.setName(row[1]);
            c.setType(row[2]);
            contacts.insertOrReplace(c);
        }
        QueryBuilder<Contact> friends = contacts.queryBuilder();
        friends.where(ContactDao.Properties.Type.eq("1"));
        // Deleting the two type-1 rows leaves only c3, so of the names containing 张 (c1 and c3)
        // only c3 remains.
        contacts.deleteInTx(friends.list());
        List<Contact> left = contacts.queryBuilder().where(ContactDao.Properties.Name.like("%张%")).list();
        assertEquals(1, left.size());
        assertEquals("c3", left.get(0).getPersonId());
    }

    @Test
    public void eachLoggedInPersonHasOwnDatabase() {
        // One p1 message, counted again after the switch back to p1.
        session.getMessageDao().insert(message("u2", 0, 1, null));

        // a logout and a login of another person in the same process: LoginActivity stores the new
        // person and writes the contacts it fetched before MainActivity calls initDB
        EyuPreference.I().setIfHasLogin(false);
        TestServer.login("p2", "2");
        MessageDao p2Messages = EyuApplication.I.getDaoSession().getMessageDao();
        // p2's database also stays open across tests, so it is emptied before the two inserts are
        // counted.
        p2Messages.deleteAll();
        p2Messages.insertInTx(message("u5", 0, 2, null), message("u5", 0, 3, null));
        EyuApplication.I.initDB();
        // initDB run after rows were written keeps them, so it does not wipe a database that was
        // already in use for this login.
        assertEquals(2, EyuApplication.I.getDaoSession().getMessageDao().count());

        TestServer.login("p1", "1");
        // Logging p1 back in is enough for getDaoSession to return p1's database with its single
        // row, both before and after initDB.
        assertEquals(1, EyuApplication.I.getDaoSession().getMessageDao().count());
        EyuApplication.I.initDB();
        assertEquals(1, EyuApplication.I.getDaoSession().getMessageDao().count());
    }
}
