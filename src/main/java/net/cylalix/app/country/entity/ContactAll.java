package net.cylalix.app.country.entity;

import net.cylalix.app.country.EyuPreference;

/** Cache name of the user's full contact list; login clears it when the account changes. */
public class ContactAll {
    public static String key() {
        return "eyu.contact.all" + EyuPreference.I().getPersonId();
    }
}
