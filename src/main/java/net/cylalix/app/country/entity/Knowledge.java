/*
 * Wraps the resources under one knowledge point; it has a getter only and is filled from outside.
 */
package net.cylalix.app.country.entity;

import java.util.List;

/** 知识点下的资源 */
public class Knowledge {
    private List<ResourceEntity> resourceList;

    public List<ResourceEntity> getResourceList() {
        return resourceList;
    }
}
