package net.cylalix.app.country.ui.work;

/**
 * Constants of homework creation shared by the upload screens: the value of "upload_status" /
 * "teacher_guidance_upload" in the Bundle posted after an attachment is uploaded (the same as
 * WorkCreateHomeworkFragment.UPLOAD_SUCCESS, which the receivers compare with).
 */
public class HomeworkCreateActivity {

	public static final String UPLOAD_SUCCESS = "success";
}
