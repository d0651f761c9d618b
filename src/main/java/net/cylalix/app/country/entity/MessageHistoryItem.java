/*
 * Public mutable pair of a conversation name and its matching messages.
 */
package net.cylalix.app.country.entity;

import java.util.List;

import net.cylalix.app.country.db.Message;

/**
 * 聊天记录搜索结果：同一会话（name）下匹配的消息。
 */
public class MessageHistoryItem {
	public String name;
	public List<Message> list;
}
