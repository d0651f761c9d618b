/*
 * Contract for the per-category push handlers. The receiver only ever calls parseMsg, passing the
 * raw payload text.
 */
package net.cylalix.app.country.getui.task;

import net.cylalix.app.country.im.filter.NetMessageData;

public interface GeTuiTask {

    public void postMsg();

    public NetMessageData packageMsg();

    public void parseMsg(String msg);

}
