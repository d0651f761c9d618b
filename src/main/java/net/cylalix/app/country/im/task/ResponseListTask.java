/*
 * Collects several ResponseTask acknowledgements into one ResponseList protobuf and sends it
 * through the IM connector; incoming data is ignored. ReplyMsgListTask fills it with one entry per
 * received reply and posts it from a worker thread.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import java.util.List;

import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * 指令回复处理任务
 *
 */
public class ResponseListTask implements Task {
	
	
	private int type = 1;
	
	private List<ResponseTask> responseTask;
	
	private Context context;

	public ResponseListTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.country.im.protobuf.Message.ResponseList.Builder builder = net.cylalix.app.country.im.protobuf.Message.ResponseList
				.newBuilder();
		builder.setType(1);
		// A null or empty list still produces a ResponseList with type 1 and no entries. Each
		// entry copies code, type, content, action, cmid and msgId; the task's time field is not
		// carried over.
		if (responseTask != null && responseTask.size() > 0) {
			for (ResponseTask resp : responseTask) {
				net.cylalix.app.country.im.protobuf.Message.Response.Builder response = net.cylalix.app.country.im.protobuf.Message.Response
						.newBuilder();
				response.setCode(resp.getCode());
				response.setType(resp.getType());
				// Unlike ResponseTask.packageMsg, content is passed here without a null check, so
				// every entry needs non-null content, because protobuf string setters throw on
				// null.
				response.setMsg(resp.getContent());
				response.setAction(resp.getAction());
				response.setCmid(resp.getCmsgId());
				response.setMsgid(resp.getMsgId());
				
				builder.addResponse(response);
			}
		}
		byte[] UserMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(UserMsg.length,
				(byte) 0x13, UserMsg);
		return msgData;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		
	}
	
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public List<ResponseTask> getResponseTask() {
		return responseTask;
	}

	public void setResponseTask(List<ResponseTask> responseTask) {
		this.responseTask = responseTask;
	}

}
