package net.cylalix.app.country.ui.spatial.bean;

/**
 * A category a post can be filed under.
 */
public class SpatialPostCategoryBean {
}
