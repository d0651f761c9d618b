/*
 * Maps a template number string to one of four background drawables.
 */
package net.cylalix.app.country.ui.archives.views;

import net.cylalix.app.country.R;

/** 班级秀文字模板：模板编号对应的背景 */
public class ArchivesTemplate {

    private static final int[] ITEM_TEMPLATES = {R.drawable.archives_template_0,
            R.drawable.archives_template_1, R.drawable.archives_template_2, R.drawable.archives_template_3};

    /** 编号为空或不认识时用默认模板 0 */
    public static int getItemTemplate(String journeyTemplate) {
        // "2" gives archives_template_2; "7", "-1", "abc" or null all fall back to template 0,
        // null because parseInt throws NumberFormatException for it.
        try {
            int index = Integer.parseInt(journeyTemplate);
            if (index >= 0 && index < ITEM_TEMPLATES.length) {
                return ITEM_TEMPLATES[index];
            }
        } catch (NumberFormatException e) {
            // 默认模板
        }
        return ITEM_TEMPLATES[0];
    }
}
