/*
 * Builds the login frame from the values given through the setters and sends it through
 * IMConnectorManager. packageMsg copies every field into a protobuf Login message and wraps its
 * bytes in a NetMessageData of type 9; parseMsg ignores its data. Setters must run before postMsg,
 * which reads the fields when it builds the frame. Strings that were never set are sent as empty,
 * and ints as 0.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * 登录 (frame 9). The server answers with Response type 2: code 1 on success, with its clock in
 * time.
 */
public class LoginTask implements Task {

	private Context context;

	private String username;
	private String personid;
	private String password;
	private int version;
	private String realName;
	private String userType;
	private String schoolId;
	private String areaCode;
	private String grade;
	private String subject;
	private int master;

	public LoginTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {
		// Each call builds a fresh frame from the current field values.
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.country.im.protobuf.Message.Login.Builder builder = net.cylalix.app.country.im.protobuf.Message.Login
				.newBuilder();
		// Strings go through nonNull because protobuf builder setters throw NullPointerException
		// on null; a missing schoolId, for example, is sent as empty.
		builder.setUsername(nonNull(username));
		builder.setPersonid(nonNull(personid));
		builder.setPassword(nonNull(password));
		builder.setVersion(version);
		builder.setRealName(nonNull(realName));
		builder.setUserType(nonNull(userType));
		builder.setSchoolId(nonNull(schoolId));
		builder.setAreaCode(nonNull(areaCode));
		builder.setGrade(nonNull(grade));
		builder.setSubject(nonNull(subject));
		builder.setMaster(master);
		byte[] login = builder.build().toByteArray();
		// 0x09 is the type byte the codec writes after the length.
		return new NetMessageData(login.length, (byte) 0x09, login);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	@Override
	public void parseMsg(byte[] data) {

	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMaster(int master) {
		this.master = master;
	}
}
