package net.cylalix.app.country.entity;

/**
 * One homework message (the JSON "msg" of IM WorkMsg, kept as db.Message content), filled by Gson.
 * catagoryid: the kind of item (homework, notice, guidance, exam...), subtype its sub kind
 * ("t1".."t4"). sendtime, realname and msgid are set from the stored message.
 */
public class HomeworkMsgItem {

	private String msgid;
	private String catagoryid;
	private String subtype;
	private String workid;
	private String cid;
	private String coursename;
	private String msgdesc;
	private String headiconid;
	private String realname;
	private long sendtime;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getCatagoryid() {
		return catagoryid;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getWorkid() {
		return workid;
	}

	public String getCid() {
		return cid;
	}

	public String getCoursename() {
		return coursename;
	}

	public String getMsgdesc() {
		return msgdesc;
	}

	public String getHeadiconid() {
		return headiconid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}
}
