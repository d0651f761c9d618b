package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;

/**
 * The accounts signed in with on this device, last used first, with their passwords; kept in the
 * file "acc.history" after each change.
 */
public class AccountHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILE = "acc.history";

    private final List<Entry> entries = new ArrayList<Entry>();

    private static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final String account;
        final String password;
        final JyUser user;

        Entry(String account, String password, JyUser user) {
            this.account = account;
            this.password = password;
            this.user = user;
        }
    }

    /** The accounts, last used first. */
    public List<String> getAccount() {
        List<String> list = new ArrayList<String>();
        for (Entry entry : entries) {
            list.add(entry.account);
        }
        return list;
    }

    /** The last used account, or "" when there is none. */
    public String read() {
        return entries.isEmpty() ? "" : entries.get(0).account;
    }

    /** The saved password of the account, or "" when it is not known. */
    public String getPassword(String account) {
        Entry entry = find(account);
        return entry == null || entry.password == null ? "" : entry.password;
    }

    /** Makes the account at that position (of getAccount) the last used one. */
    public void update(int position) {
        if (position >= 0 && position < entries.size()) {
            entries.add(0, entries.remove(position));
            store();
        }
    }

    public void remove(String account) {
        Entry entry = find(account);
        if (entry != null) {
            entries.remove(entry);
            store();
        }
    }

    /** Records a sign-in: the account becomes the last used one, with this password and user. */
    public void save(String account, String password, JyUser user) {
        Entry old = find(account);
        if (old != null) {
            entries.remove(old);
        }
        entries.add(0, new Entry(account, password, user));
        store();
    }

    private Entry find(String account) {
        for (Entry entry : entries) {
            if (entry.account != null && entry.account.equals(account)) {
                return entry;
            }
        }
        return null;
    }

    private void store() {
        EyuApplication.I.saveObject(this, FILE);
    }
}
