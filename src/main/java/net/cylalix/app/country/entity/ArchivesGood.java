/*
 * Pairs a grade name with its like count, read through getters only.
 */
package net.cylalix.app.country.entity;

/** 各学段获赞数 */
public class ArchivesGood {
    private String grade;
    private int count;

    public String getGrade() {
        return grade;
    }

    public int getCount() {
        return count;
    }
}
