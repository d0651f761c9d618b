package net.cylalix.app.country.ui.spatial.bean;

/**
 * A photo of an album (the photo list screen's rows).
 */
public class SpatialPhotoBean {
}
