/*
 * Wraps a list of picture urls that stays null until filled.
 */
package net.cylalix.app.country.entity;

import java.util.List;

/**
 * 个人最近的（最多四张）成长图片，由 Gson 从接口返回解析
 */
public class PersonFourPictures {
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
