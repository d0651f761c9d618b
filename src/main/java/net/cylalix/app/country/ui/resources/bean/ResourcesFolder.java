/*
 * Marks the entry as a folder and gives it six empty paged lists at indexes 0 to 5, which
 * getCurList reads by index.
 */
package net.cylalix.app.country.ui.resources.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourcesFolder extends ResourcesBean implements Serializable{

	public ArrayList<ResourcesList> nodeListArray;
	public ResourcesFolder(){
		this.isFolder = true;
    	nodeListArray=new ArrayList<ResourcesList>();
    	nodeListArray.add(0,new ResourcesList());
    	nodeListArray.add(1,new ResourcesList());
    	nodeListArray.add(2,new ResourcesList());
    	nodeListArray.add(3,new ResourcesList());
    	nodeListArray.add(4,new ResourcesList());
    	nodeListArray.add(5,new ResourcesList());
    }
    public ResourcesFolder getFolder(int index){
    	// Reads folders from list 0 only; the entry at that index must be a ResourcesFolder, or
    	// the cast throws.
    	return (ResourcesFolder) nodeListArray.get(0).resList.get(index);
    }
    public ResourcesList getCurList(int cur_index){
    	return nodeListArray.get(cur_index);
    }
}
