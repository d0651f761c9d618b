/*
 * Public-field record of a classification name, id and sort value.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import net.cylalix.app.country.ui.resources.ResourcesFragment;

public class ResClassfication  implements Serializable{
	public String metaDataName;
	public String metaDataId;
	public String metaDataSort;
	
	/**
	 * Returns the name of the first listed entry whose metaDataId matches, or "" when self is null
	 * or nothing matches.
	 */
	public static String getClassficationName(String classficationId){
		if(ResourcesFragment.self!=null){
			for(ResClassfication classfication : ResourcesFragment.self.classficationList){
				if(classfication.metaDataId.equals(classficationId))
					return classfication.metaDataName;
			}
		}
		return "";
	}
}
