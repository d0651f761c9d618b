package net.cylalix.app.country.ui.spatial.bean;

/**
 * One post with its content (the post detail screen).
 */
public class SpatialPostDetailBean {
}
