/*
 * Same pager as its parent, except that readUrls can cut the list down to the first "displayNum"
 * URLs.
 */
package net.cylalix.app.country.ui.archives;

import java.util.List;

/** 班级秀的图片浏览：同 ArchivesImagePraiseActivity，只显示前 "displayNum" 张（大于 0 时） */
public class ArchivesImageActivity extends ArchivesImagePraiseActivity {

    @Override
    protected List<String> readUrls() {
        List<String> urls = super.readUrls();
        int displayNum = getIntent().getIntExtra("displayNum", 0);
        // Given 5 URLs and displayNum 3, the first 3 are shown; 0, or any count of 5 or more,
        // shows all of them.
        if (displayNum > 0 && displayNum < urls.size()) {
            return urls.subList(0, displayNum);
        }
        return urls;
    }
}
