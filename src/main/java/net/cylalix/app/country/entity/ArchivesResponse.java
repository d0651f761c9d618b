/*
 * Carries only the result code string of a class show call.
 */
package net.cylalix.app.country.entity;

/** 班级秀接口的通用返回（result 为 "1111" 表示成功） */
public class ArchivesResponse {
    private String result;

    public String getResult() {
        return result;
    }
}
