/*
 * Collects request parameters in two parts, text pairs in an insertion-ordered map and files in
 * two parallel lists. The put methods skip null keys and values, getParamString builds the
 * URL-encoded form of the text pairs, and toString gives an unencoded summary.
 */
package net.cylalix.app.country.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * afinal 风格的请求参数。只有文本参数时以 application/x-www-form-urlencoded 发送，
 * 带文件时以 multipart/form-data 发送。值为 null 的参数不发送。
 */
public class AjaxParams {

    /**
     * Insertion order is kept, and putting a key again replaces its value but leaves it at its
     * first position.
     */
    final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
    /**
     * fileKeys.get(i) is the key for files.get(i); put(String, File) grows both lists together, so
     * their sizes stay equal.
     */
    final List<String> fileKeys = new ArrayList<String>();
    final List<File> files = new ArrayList<File>();

    public AjaxParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** 添加一个文件；同一个 key 可以添加多个文件 */
    public void put(String key, File file) {
        if (key != null && file != null) {
            fileKeys.add(key);
            files.add(file);
        }
    }

    /** 文本参数按 UTF-8 编码成 a=1&b=2 */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into '+' and '&' into %26, so put("q","a b") then
                // put("k","x&y") yields q=a+b&k=x%26y; files are left out.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (int i = 0; i < files.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Files appear only by name, never by content, and nothing in this string is
            // URL-encoded.
            sb.append(fileKeys.get(i)).append('=').append(files.get(i).getName());
        }
        return sb.toString();
    }
}
