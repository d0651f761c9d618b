/*
 * Holds one page of class show posts: a total page count and the ArchivesShow rows from the db
 * package. The list has no default, so it is null until set.
 */
package net.cylalix.app.country.entity;

import java.util.List;

import net.cylalix.app.country.db.ArchivesShow;

/** 班级秀的一页数据 */
public class ArchivesShowMap {
    private int totalPage;
    private List<ArchivesShow> datas;

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ArchivesShow> getDatas() {
        return datas;
    }

    public void setDatas(List<ArchivesShow> datas) {
        this.datas = datas;
    }
}
