/*
 * Holds category codes for friends, groups and contact lists as public static strings that are
 * never reassigned here.
 */
package net.cylalix.app.country.ui.contact;

public class CountryContactsUtil {

    public static String FRIDEND_TEACHER = "111";

    public static String FRIDEND_WORKER = "112";

    public static String GROUP_SCHOOL = "113";

    public static String GROUP_PERSION = "114";

    public static String CONTACTS_FRIEND = "1";

    public static String CONTACTS_CLASS = "2";

    public static String CONTACTS_GROUP = "3";
}
