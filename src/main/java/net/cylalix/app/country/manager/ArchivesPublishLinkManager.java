/*
 * Builds the form parameters for two kinds of link show posts, hands each map to startLoad under
 * the ARCHIVES_SHARE_LINK action, and turns the server reply into an ArchivesResponse.
 * sendPublishLink targets two show groups and passes the caller's content fields through.
 * sendArchivesShareExtra targets three groups and describes a forwarded file. Both encode their
 * group lists as JSON array strings inside an otherwise flat string map.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.utils.HttpActions;

//链接
public class ArchivesPublishLinkManager extends AbstractWebLoadManager<ArchivesResponse> {

	/**
	 * 发布链接档案秀
	 */
	public void sendPublishLink(String schoolId,String  schoolName,int grade,String gradeSectionId,String publisherName,
			String publishId,String userType,String contentType,String picUrl,String  smallPicUrl, String provinceCode,
			String cityCode, String areaCode, String contentUrl,String isContentUrl,
			String title, String introduce,String classVo, String publishContent){
				// Every value in the map must be a String, so list-valued fields are JSON-encoded
				// first and numbers are joined with an empty string.
				Map<String,String> Map=new HashMap<String,String>();
			    List<String> GroupShowType=new ArrayList<String>();
			    GroupShowType.add("1");
			    GroupShowType.add("2");
				Gson gson=new Gson();
				// Gson turns the list into a JSON array string, so this entry is ["1","2"]. The
				// names list below is encoded the same way and kept in the same order as the
				// types.
				String GroupShowTypeString=gson.toJson(GroupShowType);
				Map.put("groupShowType_", GroupShowTypeString);

				
				List<String> GroupShowName=new ArrayList<String>();
				GroupShowName.add("成长秀");
				GroupShowName.add("班级秀");
				Gson gson1=new Gson();
				String GroupShowNameString=gson1.toJson(GroupShowName);
				Map.put("groupShowName_", GroupShowNameString);
				
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				// The int grade is sent as its decimal text, e.g. 3 becomes "3".
				Map.put("grade", grade+"");
				Map.put("gradeSectionId", gradeSectionId);
				
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publishId);
				Map.put("userType", userType);
				Map.put("contentType", contentType);
				Map.put("picUrl_", picUrl);
				Map.put("smallPicUrl_", smallPicUrl);
				
				Map.put("provinceCode", provinceCode);
				Map.put("cityCode", cityCode);
				Map.put("areaCode", areaCode);
				Map.put("contentUrl", contentUrl);
				Map.put("isContentUrl", isContentUrl);
				Map.put("title", title);
				Map.put("introduce", introduce);
				Map.put("classVo_", classVo);
				Map.put("publishContent", publishContent);
				startLoad(HttpActions.ARCHIVES_SHARE_LINK, Map);
	}
	
	//转发
	public void sendArchivesShareExtra(String schoolId,String  schoolName,int grade,String gradeSectionId,
			String publisherName,
			String publishId,String userType, String provinceCode,
			String cityCode, String areaCode, String contentUrl,
					String title, String classVo,
			String publishContent, String fwdFileDownUrl,String fwdFileSize,
			String fwdFileName, String fwdFileType, String fwdFileId){
				Map<String,String> Map=new HashMap<String,String>();
			    // There are three groups here against two in sendPublishLink, giving
			    // ["1","2","3"]. The names list below grows to three entries in the same order.
			    List<String> GroupShowType=new ArrayList<String>();
			    GroupShowType.add("1");
			    GroupShowType.add("2");
			    GroupShowType.add("3");
				Gson gson=new Gson();
				String GroupShowTypeString=gson.toJson(GroupShowType);
				Map.put("groupShowType_", GroupShowTypeString);

				
				List<String> GroupShowName=new ArrayList<String>();
				GroupShowName.add("成长秀");
				GroupShowName.add("班级秀");
				GroupShowName.add("校园秀");
				Gson gson1=new Gson();
				String GroupShowNameString=gson1.toJson(GroupShowName);
				Map.put("groupShowName_", GroupShowNameString);
				
				Map.put("schoolId", schoolId);
				Map.put("schoolName", schoolName);
				Map.put("grade", grade+"");
				Map.put("gradeSectionId", gradeSectionId);
				
				Map.put("publisherName_", publisherName);
				Map.put("publishId_", publishId);
				Map.put("userType", userType);
				
				Map.put("provinceCode", provinceCode);
				Map.put("cityCode", cityCode);
				Map.put("areaCode", areaCode);
				Map.put("contentUrl", contentUrl);
				// A forward always sends isContentUrl "1" and contentUrlType "file", whatever the
				// caller holds. The fwd* keys describe that file, and no picUrl, contentType or
				// introduce keys are sent.
				Map.put("isContentUrl", "1");
				Map.put("title", title);
				Map.put("classVo_", classVo);
				Map.put("publishContent", publishContent);
				Map.put("contentUrlType", "file");
				Map.put("fwdFileDownUrl", fwdFileDownUrl);
				Map.put("fwdFileSize", fwdFileSize);
				Map.put("fwdFileName", fwdFileName);
				Map.put("fwdFileType", fwdFileType);
				Map.put("fwdFileId", fwdFileId);
				startLoad(HttpActions.ARCHIVES_SHARE_LINK, Map);
	}
	
	
	@Override
	protected ArchivesResponse paserJSON(String string) {
		// An empty or null reply yields null. Non-empty text goes straight to Gson without a try,
		// so malformed JSON throws out of this method.
		if (TextUtils.isEmpty(string))
			return null;
		else{
			Log.e("peng", "string = " + string);
		return new Gson().fromJson(string, ArchivesResponse.class);}
	}

}
