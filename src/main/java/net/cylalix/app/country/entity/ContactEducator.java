/*
 * Turns a JSON contact directory into three lists of Contact objects for principals, teachers and
 * others, then caches the result with the application's object store. Each JSON section is handled
 * by the same steps. Each entry gets its name, its pinyin from HanziConver and that pinyin's first
 * letter. Entries go into a HashSet, so those that Contact's equality counts as equal collapse to
 * one. Each set is then copied to a list and sorted by pinyin with the shared comparator. The
 * cache key depends on the current person id, so a parse saves into the logged-in account's slot.
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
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

public class ContactEducator implements Serializable {
    private static final long serialVersionUID = 1L;
	/**
	 * Built from the person id of the user logged in now, so each account keeps its own copy.
	 */
	public static String key() {
		// parseJson saves under this value, so it must be read while the right user is logged in;
		// a person id of "1001" gives "eyu.contact.educator1001".
		return "eyu.contact.educator" + EyuPreference.I().getPersonId();
	}
	/**
	 * Orders contacts by their uppercased pinyin using String.compareTo, so "LI" sorts before
	 * "WANG". If either pinyin is null the pair counts as equal (0), leaving those two unordered.
	 */
	public static Comparator<Contact> comparator = new Comparator<Contact>() {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            int ret = 0;
            String lhsZimu = lhs.getPinYin();
            String rhsZimu = rhs.getPinYin();
            if (lhsZimu != null && rhsZimu != null) {
                ret = lhsZimu.compareTo(rhsZimu);
            }
            return ret;
        }
    };
	
	/**
	 * All three lists start empty, so a section missing from the JSON leaves an empty list rather
	 * than null.
	 */
	private List<Contact> mPrincipalList = new ArrayList<Contact>();
	private List<Contact> mTeacherList = new ArrayList<Contact>();
	private List<Contact> mOtherList = new ArrayList<Contact>();
	
	/**
	 * Returns null for an empty string or text that is not a JSON object, since the JSONException
	 * from the constructor is caught. Otherwise it returns a new object, which is also saved under
	 * key() before returning.
	 */
	public static ContactEducator parseJson(String json) {
		ContactEducator contact = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					contact = new ContactEducator();
					JSONArray principal = jsonObject.optJSONArray("principal");
					JSONArray teacher = jsonObject.optJSONArray("teacher");
					JSONArray other = jsonObject.optJSONArray("other");
					
					HanziConver inst = HanziConver.getInst(EyuApplication.I);
					// Sets drop entries that Contact's equals and hashCode treat as duplicates,
					// but they lose the JSON order; the sort after each loop restores a fixed
					// order.
					HashSet<Contact> principalList = new HashSet<Contact>();
					HashSet<Contact> teacherList = new HashSet<Contact>();
					HashSet<Contact> otherList = new HashSet<Contact>();
					
					if (principal != null && principal.length() > 0) {
						for (int i = 0; i < principal.length(); i++) {
							Contact item = new Contact();
							JSONObject pObject = principal.optJSONObject(i);
							String account = pObject.optString("account");
							String mobnum = pObject.optString("mobnum");
							String name = pObject.optString("name");
							// Normalizing to "" keeps the pinyin lookup from receiving null.
							if (TextUtils.isEmpty(name)) {
								name = "";
							}
							// Only the first element of the lookup result is used, and it is
							// uppercased in the default locale so the comparator sees one case.
							String pinyin =  inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
							String zimu = pinyin;
							// The first letter is taken only when pinyin is non-empty, so
							// substring never runs on "". For example, "ZHANG" gives "Z", while an
							// empty name leaves zimu as "".
							if (zimu.length() > 0) {
								zimu = zimu.substring(0, 1);
							}
							String personid = pObject.optString("personid");
							String usertype = pObject.optString("usertype");
							// Principals without a usertype default to EDUCATOR.
							if (TextUtils.isEmpty(usertype)) {
								usertype = UserType.EDUCATOR.toString();
							}
							String postName = pObject.optString("postName");
							
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							principalList.add(item);
						}
						// Copies the deduplicated set into a list before sorting, because a
						// HashSet has no order to sort.
						List<Contact> newPrincipalList = new ArrayList<Contact>(principalList);
						Collections.sort(newPrincipalList, comparator);
						contact.setmPrincipalList(newPrincipalList);
					}
					
					if (teacher != null && teacher.length() > 0) {
						for (int i = 0; i < teacher.length(); i++) {
							Contact item = new Contact();
							JSONObject tObject = teacher.optJSONObject(i);
							String account = tObject.optString("account");
							String mobnum = tObject.optString("mobnum");
							String name = tObject.optString("name");
							if (TextUtils.isEmpty(name)) {
								name = "";
							}
							String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
							String zimu = pinyin;
							if (zimu.length() > 0) {
								zimu = zimu.substring(0, 1);
							}
							String personid = tObject.optString("personid");
							String usertype = tObject.optString("usertype");
							if (TextUtils.isEmpty(usertype)) {
							    // Teachers default to TEACHER, unlike the other two sections,
							    // which default to EDUCATOR.
							    usertype = UserType.TEACHER.toString();
							}
							String postName = tObject.optString("postName");
							
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							teacherList.add(item);
						}
						List<Contact> newTeacherList = new ArrayList<Contact>(teacherList);
						Collections.sort(newTeacherList, comparator);
						contact.setmTeacherList(newTeacherList);
					}
					
					if (other != null && other.length() > 0) {
						for (int i = 0; i < other.length(); i++) {
							Contact item = new Contact();
							JSONObject oObject = other.optJSONObject(i);
							String account = oObject.optString("account");
							String mobnum = oObject.optString("mobnum");
							String name = oObject.optString("name");
							if (TextUtils.isEmpty(name)) {
								name = "";
							}
							String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
							String zimu = pinyin;
							if (zimu.length() > 0) {
								zimu = zimu.substring(0, 1);
							}
							String personid = oObject.optString("personid");
							String usertype = oObject.optString("usertype");
							if (TextUtils.isEmpty(usertype)) {
								// Entries in the other section default to EDUCATOR, the same as
								// principals.
								usertype = UserType.EDUCATOR.toString();
							}
							String postName = oObject.optString("postName");
							
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							otherList.add(item);
						}
						List<Contact> newOtherList = new ArrayList<Contact>(otherList);
						Collections.sort(newOtherList, comparator);
						contact.setmOtherList(newOtherList);
					}
					
                    // Runs only after all three sections are parsed, so the cached copy always
                    // holds the complete result.
                    EyuApplication.I.saveObject(contact, key());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contact;
	}

	/**
	 * The getters return the stored list itself, so a caller that changes it also changes this
	 * object and any later save of it.
	 */
	public List<Contact> getmPrincipalList() {
		return mPrincipalList;
	}

	public void setmPrincipalList(List<Contact> mPrincipalList) {
		this.mPrincipalList = mPrincipalList;
	}

	public List<Contact> getmTeacherList() {
		return mTeacherList;
	}

	public void setmTeacherList(List<Contact> mTeacherList) {
		this.mTeacherList = mTeacherList;
	}

	public List<Contact> getmOtherList() {
		return mOtherList;
	}

	public void setmOtherList(List<Contact> mOtherList) {
		this.mOtherList = mOtherList;
	}
}
