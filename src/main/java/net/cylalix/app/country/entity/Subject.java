package net.cylalix.app.country.entity;

/** A school subject of dataService/getSubjects (Gson). */
public class Subject {
    private String subjectId;
    private String subjectName;

    public String getSubjectId() { return subjectId; }
    public String getSubjectName() { return subjectName; }
}
