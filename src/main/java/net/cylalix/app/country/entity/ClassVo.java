/*
 * Represents a class whose identity rests on the id alone: equals and hashCode ignore className.
 * Two objects with the same id but different names therefore count as one in a set or as a map
 * key.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 班级（id 相同即为同一个班级） */
public class ClassVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classId;
    private String className;

    public String getClassId() {
        return classId;
    }

    /**
     * Changing the id of an object already stored in a hash set or map changes its hash, so
     * lookups for that object then fail.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassVo)) return false;
        String other = ((ClassVo) o).classId;
        // Two null ids compare as equal.
        return classId == null ? other == null : classId.equals(other);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which matches equals treating two null ids as equal.
        return classId == null ? 0 : classId.hashCode();
    }
}
