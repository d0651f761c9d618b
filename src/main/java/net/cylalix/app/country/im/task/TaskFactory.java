/*
 * Chooses a new Task instance for an incoming frame by its type byte, and the caller then has that
 * task parse the payload. Response codes 1, 2, 6 and 127 share ResponseTask. An unmatched type
 * returns null, so callers must check before using the result.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import net.cylalix.app.country.im.filter.NetMessageData;

public class TaskFactory {
    public static synchronized Task parseFrom(Context context, NetMessageData netData){
        Task task = null;
		// For example, type 16 yields a SysMsgTask and type 18 a SysMsgListTask; type 7 matches no
		// case and gives null.
		int type=netData.getType();
		switch (type) {
		case 1:
		case 2:
		case 6:
		case 127:
			task=new ResponseTask(context);
			break;
		case 3:
			task=new UserInfoTask(context);
			break;
		case 4:
			task=new UserMsgTask(context);
			break;
		case 5:
			task=new MsgGroupTask(context);
			break;
		case 8:
			task=new LikeFriendsTask(context);
			break;
		case 11:
			task=new MsgGroupRespTask(context);
			break;
		case 14:
			task = new UserMsgListTask(context);
			break;
		case 15:
			task=new ReplyMsgTask(context);
			break;
		case 16:
			task = new SysMsgTask(context);
			break;
		case 17:
			task=new ReplyMsgListTask(context);
			break;
		case 18:
			task = new SysMsgListTask(context);
			break;
		case 80:
			task = new ZhxyMsgListTask(context);
			break;
        case 91:
            task = new WorkMsgTask(context);
            break;
        case 92:
            task = new WorkMsgListTask(context);
            break;
		case 99:
			task = new AlertMsgTask(context);
			break;
		}
		return task;
	}
}
