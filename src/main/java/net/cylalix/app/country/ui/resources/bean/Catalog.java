/*
 * Holds one catalog entry with its id and name, and a child list created empty so children can be
 * added right away.
 */
package net.cylalix.app.country.ui.resources.bean;

import java.util.ArrayList;

/**
 * 资源交流目录
 *
 */
public class Catalog {
	public String contentId;
	public String fileName;
	public ArrayList<Catalog> catalogList;

	public Catalog(String contentId, String fileName) {
		super();
		this.contentId = contentId;
		this.fileName = fileName;
		this.catalogList=new ArrayList<Catalog>();
	}
	
}
