/*
 * Collects the fields of a new show or archive entry into a string map and sends it as a form
 * request. Regular posts go to ARCHIVES_ADD and the historical variants go to
 * ARCHIVES_ADDSECTIONSHOW; replies are parsed into ArchivesResponse. The methods differ in which
 * keys they set, whether content and file types are fixed or taken from the caller, and how
 * attachments are passed. All but publishArchives and publishArchivesWord read the logged-in user
 * type from EyuPreference and, for a parent, add the first cached child's id and name. Every
 * method also sends the stored area code.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.HttpActions;

/** 发表秀Manager */
public class ArchivesPublishManager extends AbstractWebLoadManager<ArchivesResponse> {

	/** 发布文字、图片秀 */
	public void publishArchivesPic(String id, String groupShowType_, String groupShowName_, String classVo_,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publisherId,
			String publishContent, String publishType, String userType, String contentType, List<String> files) {
				Map<String,String> Map=new HashMap<String,String>();
			    Map.put("groupShowType_", groupShowType_);
			    Map.put("groupShowName_", groupShowName_);
				// classVo_ is only sent when it has text; an empty or null value leaves the key
				// out entirely.
				if(!TextUtils.isEmpty(classVo_)){
					Map.put("classVo_", classVo_);
				}
				Map.put("id", id);
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("gradeSectionId", gradeSectionId);
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publisherId);
				Map.put("publishContent", publishContent);
				Map.put("publishType", publishType);
				// contentType and fileType are both fixed to "1" for this picture post.
				Map.put("contentType", "1");
				Map.put("userType", userType);
				Map.put("fileType", "1");
				// For a parent account the cached user stored under eyu.user is read, its childs
				// field is parsed, and the first child is used. When there are no children or that
				// child has no name, neither child key is added.
				if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
					JyUser cache = (JyUser) EyuApplication.I.readObject("eyu.user");
					List<JyUser> childs = JyUserPaserManager.parser(cache.getChilds());
					if(childs!=null&&childs.size()!=0){
						JyUser jyUser = childs.get(0);
						if (!TextUtils.isEmpty(jyUser.getName())) {
							String childName = jyUser.getName();
							String childId = jyUser.getPersonid();
							Map.put("publisherChildId", childId);
							Map.put("publisherChildName", childName);
						}
					}
				}
				// The area code comes from preferences rather than the arguments; if none was
				// saved, an empty string is sent.
				Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
    
				// Here the path list itself goes to startLoadFormimg with the base name myfiles,
				// instead of a prebuilt map of numbered keys.
				startLoadFormimg(HttpActions.ARCHIVES_ADD, Map, files, "myfiles");
	}
	
	//历史秀
	public void publishArchivesHisPic(String id, String groupShowType_, String groupShowName_, String classVo_,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publisherId,
			String publishContent, String publishType, String userType, String contentType, List<String> files) {
		//发布历史秀
				Map<String,String> Map=new HashMap<String,String>();
			    Map.put("groupShowType_", groupShowType_);
			    Map.put("groupShowName_", groupShowName_);
				if(!TextUtils.isEmpty(classVo_)){
					Map.put("classVo_", classVo_);
				}
				Map.put("id", id);
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("gradeSectionId", gradeSectionId);
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publisherId);
				Map.put("publishContent", publishContent);
				Map.put("publishType", publishType);
				Map.put("contentType", "1");
				Map.put("userType", userType);
				Map.put("fileType", "1");
				if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
					JyUser cache = (JyUser) EyuApplication.I.readObject("eyu.user");
					List<JyUser> childs = JyUserPaserManager.parser(cache.getChilds());
					if(childs!=null&&childs.size()!=0){
						JyUser jyUser = childs.get(0);
						if (!TextUtils.isEmpty(jyUser.getName())) {
							String childName = jyUser.getName();
							String childId = jyUser.getPersonid();
							Map.put("publisherChildId", childId);
							Map.put("publisherChildName", childName);
						}
					}
				}
				Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
				// Each path gets a numbered key, so two files give myfiles0 and myfiles1 in list
				// order. A null files list throws NullPointerException at size().
				Map<String, String> fileMap = new HashMap<String, String>();
		    	for(int i=0;i<files.size();i++){
		    		fileMap.put("myfiles"+i, files.get(i));
		    	}				
				// Sends the same fields as publishArchivesPic, but posts them to
				// ARCHIVES_ADDSECTIONSHOW with the numbered file map.
				startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, Map, fileMap, "myfiles");
	}
	
	
	/** 发布文字内容,可附带文件 */
	public void publishArchivesWord(String groupShowType_, String groupShowName_, String classVo_, String schoolId,
			String schoolName, String gradeSectionId, String publisherName, String publisherId, String publishContent,
			String userType, String contentType, String journeyTemplate, List<String> files, String studentOathId) {
				// No id or publishType is sent for this post. contentType and journeyTemplate come
				// from the caller, and studentOathId is passed through as given.
				Map<String,String> Map=new HashMap<String,String>();
			    Map.put("groupShowType_", groupShowType_);
			    Map.put("groupShowName_", groupShowName_);
				if(!TextUtils.isEmpty(classVo_)){
					Map.put("classVo_", classVo_);
				}
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("gradeSectionId", gradeSectionId);
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publisherId);
				Map.put("publishContent", publishContent);
				Map.put("contentType", contentType);
				Map.put("journeyTemplate", journeyTemplate);
				Map.put("userType", userType);
				Map.put("studentOathId", studentOathId);
				Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
				Map<String, String> fileMap = null;
				// fileType "2" and the file map exist only when attachments were given. With an
				// empty list, fileMap stays null and no fileType key is sent; the list itself must
				// not be null.
				if(files.size()!=0){
					Map.put("fileType", "2");
					fileMap = new HashMap<String, String>();
			    	for(int i=0;i<files.size();i++){
			    		fileMap.put("myfiles"+i, files.get(i));
			    	}
				}
				startLoadForm(HttpActions.ARCHIVES_ADD, Map, fileMap, "myfiles");
	}
	
	
	/** 发布档案 */
	public void publishArchivesLog(String id, String groupShowType_, String groupShowName_, String classVo_,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publisherId,
			String publishContent, String publishType, String userType, String contentType, String journeyTemplate){
				Map<String,String> Map=new HashMap<String,String>();
			    Map.put("id", id);
			    Map.put("groupShowType_", groupShowType_);
			    Map.put("groupShowName_", groupShowName_);
			    
				if(!TextUtils.isEmpty(classVo_)){
					Map.put("classVo_", classVo_);
				}
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("gradeSectionId", gradeSectionId);
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publisherId);
				Map.put("publishContent", publishContent);
				Map.put("publishType", publishType);
				Map.put("contentType", contentType);
				Map.put("userType", userType);
				Map.put("journeyTemplate", journeyTemplate);
				
				//家长特殊处理：------start
			    if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
			    	JyUser cache = (JyUser) EyuApplication.I.readObject("eyu.user");
                	List<JyUser> childs = JyUserPaserManager.parser(cache.getChilds());
                	if(childs!=null&&childs.size()!=0){
                		JyUser jyUser = childs.get(0);
						if (!TextUtils.isEmpty(jyUser.getName())) {
							String childName = jyUser.getName();
							String childId = jyUser.getPersonid();
							Map.put("publisherChildId", childId);
							Map.put("publisherChildName", childName);
						}
                	}
			    }
			    //家长特殊处理：------end
				
				
				Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
				// There are no attachments, so a null file map and an empty field name are passed.
				startLoadForm(HttpActions.ARCHIVES_ADD, Map, null, "");
				
	}

	/** 发布历史档案 */
	public void publishArchivesHisLog(String id, String groupShowType_, String groupShowName_, String classVo_,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publisherId,
			String publishContent, String publishType, String userType, String contentType, String journeyTemplate){
				Map<String,String> Map=new HashMap<String,String>();
			    Map.put("id", id);
			    Map.put("groupShowType_", groupShowType_);
			    Map.put("groupShowName_", groupShowName_);
			    
				if(!TextUtils.isEmpty(classVo_)){
					Map.put("classVo_", classVo_);
				}
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("gradeSectionId", gradeSectionId);
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publisherId);
				Map.put("publishContent", publishContent);
				Map.put("publishType", publishType);
				Map.put("contentType", contentType);
				Map.put("userType", userType);
				Map.put("journeyTemplate", journeyTemplate);
				
				//家长特殊处理：------start
			    if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
			    	JyUser cache = (JyUser) EyuApplication.I.readObject("eyu.user");
                	List<JyUser> childs = JyUserPaserManager.parser(cache.getChilds());
                	if(childs!=null&&childs.size()!=0){
                		JyUser jyUser = childs.get(0);
						if (!TextUtils.isEmpty(jyUser.getName())) {
							String childName = jyUser.getName();
							String childId = jyUser.getPersonid();
							Map.put("publisherChildId", childId);
							Map.put("publisherChildName", childName);
						}
                	}
			    }
			    //家长特殊处理：------end
				
				Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
    
				// Takes the same parameters as publishArchivesLog and adds the parent's child keys
				// the same way, but sends them to ARCHIVES_ADDSECTIONSHOW.
				startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, Map, null, "");
	}
	
	/** 发布秀,附带文件 */
	public void publishArchives(String groupShowType_, String groupShowName_, String classVo_, String schoolId,
			String schoolName, String gradeSectionId, String publisherName, String publisherId, String publishContent,
			String publishType, String userType, String fileType, String contentType, String journeyTemplate,
			List<String> files){
		    Map<String,String> Map=new HashMap<String,String>();
		    
		    Map.put("groupShowType_", groupShowType_);
		    Map.put("groupShowName_", groupShowName_);
		    // classVo_ is put unconditionally here, even when empty or null. fileType comes from
		    // the caller, and no parent child keys are added.
		    Map.put("classVo_", classVo_);
			Map.put("schoolId", schoolId);
			Map.put("schoolName", schoolName);
			Map.put("gradeSectionId", gradeSectionId);
			Map.put("publisherName_", publisherName);
			Map.put("publishId_", publisherId);
			Map.put("publishContent", publishContent);
			Map.put("publishType", publishType);
			Map.put("contentType", contentType);
			Map.put("userType", userType);
			Map.put("journeyTemplate", journeyTemplate);
			Map.put("fileType", fileType);
			
			Map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
			
			// The map is always created, so an empty files list yields an empty map rather than
			// null, unlike in publishArchivesWord.
			Map<String, String> fileMap =new HashMap<String,String>();
	    	for(int i=0;i<files.size();i++){
	    		fileMap.put("myfiles"+i, files.get(i));
	    	}
			startLoadForm(HttpActions.ARCHIVES_ADD, Map, fileMap, "myfiles");
	}
	
	
	@Override
	protected ArchivesResponse paserJSON(String string) {
        if (TextUtils.isEmpty(string))
            return null;
        else {
        	// Any parse exception is printed and turned into null, so callers see the same null
        	// for an empty reply and for malformed JSON.
        	try{
        		Gson gson = new Gson();
        		return gson.fromJson(string, ArchivesResponse.class);
        	} catch(Exception e){
        		e.printStackTrace();
            	return null;
        	}
        	
		}
    }

}
