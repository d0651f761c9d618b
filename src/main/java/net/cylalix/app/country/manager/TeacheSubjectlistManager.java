/*
 * Turns the JSON array text of a teacher's classes into TeacheSubject objects without making any
 * network call. paserTeachesubjects copies each element's fields with optString, so a missing key
 * becomes an empty string, and hands the classidentity array to paserClassIdentity.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.entity.TeacheSubject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取任教班级
 *
 */
public class TeacheSubjectlistManager{

    /**
     * Returns null for empty text, or when the text cannot be parsed as a JSON array; an empty
     * array gives an empty list.
     */
    public static List<TeacheSubject> paserTeachesubjects(String string) {
        List<TeacheSubject> teacheSubjects = null;
        if(TextUtils.isEmpty(string)) {
            return teacheSubjects;
        }
        try {
            JSONArray array = new JSONArray(string);
            if (array != null) {
                teacheSubjects = new ArrayList<TeacheSubject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    TeacheSubject teacheSubject = new TeacheSubject();
                    teacheSubject.setClassid(obj.optString("classid"));
                    JSONArray classidentity = obj.optJSONArray("classidentity");
                    // A missing classidentity key leaves the identity list null rather than empty.
                    List<String> classIdentitys = paserClassIdentity(classidentity);
                    teacheSubject.setClassidentity(classIdentitys);
                    teacheSubject.setClassname(obj.optString("classname"));
                    teacheSubject.setClassNum(obj.optString("classNum"));
                    teacheSubject.setFoundtime(obj.optString("foundtime"));
                    teacheSubject.setGrade(obj.optString("grade"));
                    teacheSubject.setStudysection(obj.optString("studysection"));
                    teacheSubject.setSubjectid(obj.optString("subjectid"));
                    teacheSubject.setSubjectname(obj.optString("subjectname"));
                    teacheSubject.setTeachmaterialid(obj.optString("teachmaterialid"));
                    teacheSubject.setTeachmaterialname(obj.optString("teachmaterialname"));
                    teacheSubjects.add(teacheSubject);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the caller sees null.
            e.printStackTrace();
            teacheSubjects = null;
        }
        return teacheSubjects;
    }
    
    /**
     * Null input gives null; otherwise every element is kept in order as text, with numbers
     * converted to their string form.
     */
    private static List<String>  paserClassIdentity(JSONArray array) {
        List<String> classIdentitys = null;
        if(array != null) {
            classIdentitys = new ArrayList<String>();
            for(int i = 0; i < array.length(); i++) {
                String classIdentity = array.optString(i);
                classIdentitys.add(classIdentity);
            }
        }
        return classIdentitys;
    }
}
