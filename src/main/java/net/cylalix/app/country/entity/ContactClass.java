/*
 * parseJson turns the JSON text into a ContactClass, builds both lists through parseList, then
 * stores the object under key() with EyuApplication.saveObject before returning it. parseList
 * reads each item into a Contact, derives its pinyin and first letter with HanziConver, fills a
 * missing usertype with the list's default, and sorts the list with ContactEducator.comparator.
 * key() reads the person id when it is called, so the save lands under the user logged in at the
 * moment parseJson runs.
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contacts of the user's classes: teachers and parents (UserData/getUserData, type "1"),
 * {"teacher":[..], "parent":[..]} with items {personid, name, account, mobnum, usertype, classid,
 * postName}. A person in two classes appears once per class (classid). parseJson() saves the
 * result under key, like ContactEducator.
 */
public class ContactClass implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Built from the person id of the user logged in now, like ContactEducator.key(). */
    public static String key() {
        return "eyu.contact.class" + EyuPreference.I().getPersonId();
    }

    /**
     * Both lists start empty, so a ContactClass made with new never returns null lists; parseJson
     * replaces both with the lists parseList builds.
     */
    private List<Contact> mTeacherList = new ArrayList<Contact>();
    private List<Contact> mParentList = new ArrayList<Contact>();

    /** null for an empty or invalid JSON text; lists are sorted by pinyin. */
    public static ContactClass parseJson(String json) {
        // Empty or null text returns null without saving, so any copy already cached under key()
        // is left as it was.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            ContactClass contact = new ContactClass();
            // optJSONArray returns null when the key is missing or not an array, and parseList
            // turns that null into an empty list; a reply with no parent key still yields an empty
            // parent list.
            contact.setmTeacherList(parseList(jsonObject.optJSONArray("teacher"), UserType.TEACHER.toString()));
            contact.setmParentList(parseList(jsonObject.optJSONArray("parent"), UserType.PARENT.toString()));
            // Only the JSONObject constructor can throw in this block, so invalid text skips the
            // save. A parsed reply is saved before it is returned, so the cached copy matches what
            // the caller receives.
            EyuApplication.I.saveObject(contact, key());
            return contact;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<Contact> parseList(JSONArray array, String defaultType) {
        List<Contact> list = new ArrayList<Contact>();
        if (array == null) {
            return list;
        }
        HanziConver inst = HanziConver.getInst(EyuApplication.I);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Skips entries that are not JSON objects instead of adding blank contacts.
            if (item == null) {
                continue;
            }
            String name = item.optString("name");
            // Takes the first element of the pinyin array and uppercases it with the default
            // locale. For example, if that element is "zhang", the pinyin becomes "ZHANG" and the
            // letter becomes "Z".
            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
            String usertype = item.optString("usertype");
            Contact contact = new Contact();
            contact.setAccount(item.optString("account"));
            contact.setMobnum(item.optString("mobnum"));
            contact.setName(name);
            contact.setPinYin(pinyin);
            // An empty pinyin gives an empty letter, so substring is never called on an empty
            // string.
            contact.setZimu(pinyin.length() > 0 ? pinyin.substring(0, 1) : pinyin);
            contact.setPersonId(item.optString("personid"));
            // optString returns "" for a missing key, so only a missing or empty usertype falls
            // back to the list's type; an item that carries its own usertype keeps it, whichever
            // list it sits in.
            contact.setUserType(TextUtils.isEmpty(usertype) ? defaultType : usertype);
            contact.setClassid(item.optString("classid"));
            contact.setPostName(item.optString("postName"));
            list.add(contact);
        }
        // Sorting with ContactEducator.comparator puts this list in the same order as the educator
        // contacts.
        Collections.sort(list, ContactEducator.comparator);
        return list;
    }

    public List<Contact> getmTeacherList() {
        return mTeacherList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setmTeacherList(List<Contact> mTeacherList) {
        this.mTeacherList = mTeacherList;
    }

    public List<Contact> getmParentList() {
        return mParentList;
    }

    public void setmParentList(List<Contact> mParentList) {
        this.mParentList = mParentList;
    }
}
