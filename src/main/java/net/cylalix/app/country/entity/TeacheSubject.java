/*
 * Holds one class and subject a teacher teaches, with class details and teaching material.
 * Equality and hash use only classid and subjectid, so two entries for the same class and subject
 * match even if the other fields differ, which lets a HashSet or List.contains drop duplicates.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 老师任教的班级与学科（同一班级同一学科视为相同） */
public class TeacheSubject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classid;
    private List<String> classidentity;
    private String classname;
    private String classNum;
    private String foundtime;
    private String grade;
    private String studysection;
    private String subjectid;
    private String subjectname;
    private String teachmaterialid;
    private String teachmaterialname;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClassidentity(List<String> classidentity) {
        this.classidentity = classidentity;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
    }

    public void setFoundtime(String foundtime) {
        this.foundtime = foundtime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setStudysection(String studysection) {
        this.studysection = studysection;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public void setTeachmaterialid(String teachmaterialid) {
        this.teachmaterialid = teachmaterialid;
    }

    public void setTeachmaterialname(String teachmaterialname) {
        this.teachmaterialname = teachmaterialname;
    }

    /**
     * Changing classid or subjectid after the object is added to a HashSet leaves it in the wrong
     * bucket, so set both before adding it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TeacheSubject)) return false;
        TeacheSubject t = (TeacheSubject) o;
        // Example: classid "c1" with subjectid "s2" equals any other entry with those two values,
        // even one with a different classname.
        return same(classid, t.classid) && same(subjectid, t.subjectid);
    }

    private static boolean same(String a, String b) {
        // Two nulls count as equal, and a null never equals a String.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects get equal hashes; a null
        // field adds 0.
        return (classid == null ? 0 : classid.hashCode()) * 31 + (subjectid == null ? 0 : subjectid.hashCode());
    }
}
