/*
 * Pins down rule-based helpers by calling them directly and comparing their output with literal
 * expectations. Contact parsing must build pinyin, an index letter and a user type, and must sort
 * and de-duplicate entries. Date formatting depends on the current day, and ID number and string
 * checks cover valid, malformed, out-of-range and null input. The contact tests log in through
 * TestServer first.
 */
package net.cylalix.app.country.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.manager.CountryContactManager;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.settings.CertNoUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in the utilities that lists and forms rest on: the pinyin contact index, dates, ID numbers. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void contactIndexIsBuiltFromPinyinSortedAndDeduplicated() {
        TestServer.login("p1", "1");
        // The four teacher entries include a repeated t2 and a name with a leading space. The
        // result has three entries, so the duplicate is dropped, and they are ordered by pinyin:
        // LISI, then the W name, then ZHANGSAN.
        ContactEducator educator = ContactEducator.parseJson("{\"teacher\":["
                + "{\"name\":\"张三\",\"personid\":\"t1\"},"
                + "{\"name\":\"李四\",\"personid\":\"t2\",\"usertype\":\"2\"},"
                + "{\"name\":\" 王五\",\"personid\":\"t3\"},"
                + "{\"name\":\"李四\",\"personid\":\"t2\",\"usertype\":\"2\"}],"
                + "\"principal\":[{\"name\":\"曾校长\",\"personid\":\"h1\"}]}");
        List<Contact> teachers = educator.getmTeacherList();
        assertEquals(3, teachers.size());
        assertEquals("LISI", teachers.get(0).getPinYin());
        assertEquals("L", teachers.get(0).getZimu());
        // An explicit usertype is kept as "2". A teacher without one gets UserType.TEACHER, and
        // principals get UserType.EDUCATOR.
        assertEquals("2", teachers.get(0).getUserType());
        assertEquals("W", teachers.get(1).getZimu());
        assertEquals("ZHANGSAN", teachers.get(2).getPinYin());
        assertEquals(UserType.TEACHER.toString(), teachers.get(2).getUserType());
        // a surname is read as a surname: 曾 is "zeng", not "ceng"
        Contact head = educator.getmPrincipalList().get(0);
        assertEquals("Z", head.getZimu());
        assertEquals(UserType.EDUCATOR.toString(), head.getUserType());
    }

    @Test
    public void friendContactNeedsItsFieldsAndGetsAnIndexLetter() throws Exception {
        TestServer.login("p1", "1");
        // The name is trimmed before its pinyin is built, the second argument becomes the account,
        // and usertype is stored as the type.
        Contact friend = CountryContactManager.converToContacts(new JSONObject(
                "{\"name\":\" 赵六 \",\"personid\":\"f1\",\"mobnum\":\"13800000000\",\"usertype\":\"1\","
                        + "\"organame\":\"实验小学\"}"), "g1");
        assertEquals("赵六", friend.getName());
        assertEquals("ZHAOLIU", friend.getPinYin());
        assertEquals("Z", friend.getZimu());
        assertEquals("g1", friend.getAccount());
        assertEquals("1", friend.getType());
        Contact latin = CountryContactManager.converToContacts(new JSONObject(
                "{\"name\":\"bob\",\"personid\":\"f2\",\"mobnum\":\"1\",\"usertype\":\"1\",\"organame\":\"x\"}"), "g1");
        // A Latin name is indexed under its own first letter in upper case: bob gives B.
        assertEquals("B", latin.getZimu());
        // An entry without mobnum yields null instead of a contact.
        assertNull(CountryContactManager.converToContacts(new JSONObject(
                "{\"name\":\"赵六\",\"personid\":\"f1\",\"usertype\":\"1\",\"organame\":\"x\"}"), "g1"));
    }

    @Test
    public void datesAreShownRelativeToToday() {
        // Calendar.getInstance takes the current moment, so these expectations follow the day the
        // test runs. Fixing the hour and minute at 09:05 makes the time text exact.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        long today = c.getTimeInMillis();
        assertEquals("09:05", DateUtil.getDateStr(null, today));
        assertEquals("今天", DateUtil.getArchivesDateStr(null, today));
        // One day back is shown as 昨天 followed by the time in getDateStr, and as 昨天 alone in the
        // archives form.
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", DateUtil.getDateStr(null, c.getTimeInMillis()));
        assertEquals("昨天", DateUtil.getArchivesDateStr(null, c.getTimeInMillis()));
        // A date in a past year shows the full year in both forms. parserWorkDate also accepts
        // milliseconds written as a decimal string and gives the same minute-precision text.
        c.set(2001, Calendar.MARCH, 4, 7, 8);
        assertEquals("2001-03-04 07:08", DateUtil.getDateStr(null, c.getTimeInMillis()));
        assertEquals("2001年3月4日", DateUtil.getArchivesDateStr(null, c.getTimeInMillis()));
        assertEquals("2001-03-04 07:08", DateUtil.parserWorkDate(String.valueOf(c.getTimeInMillis())));
        // A full date-time string is cut to minutes, text that is not a date is returned
        // unchanged, and null gives the empty string.
        assertEquals("2019-12-31 23:59", DateUtil.parserWorkDate("2019-12-31 23:59:30"));
        assertEquals("下周", DateUtil.parserWorkDate("下周"));
        assertEquals("", DateUtil.parserWorkDate(null));
        assertTrue(DateUtil.isSameWeekWithToday(new java.util.Date()));
        assertFalse(DateUtil.isSameWeekWithToday(c.getTime()));
    }

    @Test
    public void idNumberNeedsAreaBirthdayAndCheckDigit() {
        assertTrue(CertNoUtil.vId("11010519491231002X"));
        assertTrue(CertNoUtil.vId("11010519491231002x"));
        assertFalse(CertNoUtil.vId("110105194912310021")); // wrong check digit
        assertFalse(CertNoUtil.vId("110105194902300020")); // 30 February
        assertFalse(CertNoUtil.vId("010105194912310026")); // no such area
        assertFalse(CertNoUtil.vId("440524188001010014")); // born before 1900
        assertFalse(CertNoUtil.vId("110105209912310029")); // born in the future
        // Seventeen characters, one short, is rejected, and null is rejected without an exception.
        assertFalse(CertNoUtil.vId("11010519491231002"));
        assertFalse(CertNoUtil.vId(null));
        assertTrue(StringUtil.isAllChinese("王小明"));
        assertFalse(StringUtil.isAllChinese("王a"));
        // An empty string does not count as all Chinese. Whitespace only counts as
        // null-or-whitespace, but text with a letter in it does not.
        assertFalse(StringUtil.isAllChinese(""));
        assertTrue(StringUtil.isNullOrWhitespaces(" \t"));
        assertFalse(StringUtil.isNullOrWhitespaces(" a "));
    }
}
