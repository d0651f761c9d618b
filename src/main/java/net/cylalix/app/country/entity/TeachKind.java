/*
 * Holds a type name and a type id, readable only through getters.
 */
package net.cylalix.app.country.entity;

/** 文章分类 */
public class TeachKind {
    private String typeName;
    private String typeId;

    public String getTypeName() {
        return typeName;
    }

    public String getTypeId() {
        return typeId;
    }
}
