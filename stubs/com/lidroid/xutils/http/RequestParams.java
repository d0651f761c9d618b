/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.http.RequestParams, with the members the app calls.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a request: text and file parameters (sent as multipart/form-data when a file is
 * present, else url-encoded), or a whole entity set with setBodyEntity, which then wins.
 */
public class RequestParams {

    final List<String[]> headers = new ArrayList<String[]>();
    final List<String> textNames = new ArrayList<String>();
    final List<String> textValues = new ArrayList<String>();
    final List<String> fileNames = new ArrayList<String>();
    final List<File> files = new ArrayList<File>();
    HttpEntity bodyEntity;

    public RequestParams() {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** A null value is sent as an empty string. */
    public void addBodyParameter(String name, String value) {
        textNames.add(name);
        textValues.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        fileNames.add(name);
        files.add(file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
