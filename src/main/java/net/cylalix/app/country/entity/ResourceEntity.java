/*
 * Holds one resource by id, name, status code and image list; id and status have getters only, so
 * they come from parsed data and are not set in code.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 同步课堂资源 */
public class ResourceEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String resourceName;
    /**
     * An int, so a missing status reads 0.
     */
    private int status;
    private List<String> imageList;

    public String getId() {
        return id;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
