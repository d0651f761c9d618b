/*
 * Holds one knowledge point of a teaching plan as plain strings: its number and name, plus the
 * grade volume, chapter and subject it belongs to. Only getters exist, so callers can read these
 * fields but cannot set them.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 教学计划中的知识点 */
public class AppKnowledges implements Serializable {
    private static final long serialVersionUID = 1L;
    private String knowledgePointNo;
    private String knowledgePointName;
    private String gradevolumnName;
    private String chapterName;
    private String subjectName;

    public String getKnowledgePointNo() {
        return knowledgePointNo;
    }

    public String getKnowledgePointName() {
        return knowledgePointName;
    }

    public String getGradevolumnName() {
        return gradevolumnName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
