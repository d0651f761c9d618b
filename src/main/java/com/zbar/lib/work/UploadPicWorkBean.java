package com.zbar.lib.work;

import java.util.ArrayList;

/**
 * Body (as Gson JSON) of a picture answer to a QR-code question.
 */
public class UploadPicWorkBean {
	public String userId;
	public String userName;
	public String platformCode;
	public String lessonId;
	public String pageId;
	public String queId;
	public String classId;
	public String className;
	public ArrayList<PictureBean> answerValueList;
}
