/*
 * Maps a push category number to the task that handles it: 80 and 84 share GeTuiZhxyMsgTask, 86,
 * 100 and 104 each get their own task, and any other value yields null.
 */
package net.cylalix.app.country.getui.task;

import android.content.Context;

public class GetuiTaskFactory {

	public synchronized static GeTuiTask parseFrom(Context context, int msgType) {
		GeTuiTask task = null;
		switch (msgType) {
		
        case 80:
        case 84:
        	task = new GeTuiZhxyMsgTask(context); // 智慧校园
        	break;
        case 86:
        	task = new GeTuiStationLetterMsgTask(context); //站内信
        	break;
        case 100:
        	task = new GeTuiSpatailMsgTask(context); //空间消息
        	break;
        case 104:
        	task = new GeTuiSystemMsgTask(context); //系统消息
        	break;
        default:
            break;
        }
		return task;
	}
}
