package net.cylalix.app.country.ui.spatial.bean;

/**
 * A photo uploaded with a new post.
 */
public class SpatialPostPhotoBean {
}
