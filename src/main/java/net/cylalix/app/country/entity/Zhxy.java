/*
 * Maps one message's JSON content onto nested read-only types: the common header fields sit on
 * Zhxy, and the body sits in whichever of notice, oa, link or text matches the message. With
 * getters only and no setters, the private fields can be filled only by deserialization that
 * writes fields directly, such as reflection-based JSON binding.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 智慧校园（类型 80）与学校通告（类型 84）消息的 JSON 内容。msgtype 为 "oa"、"link" 或 "text"，
 * 通告的内容在 notice 中。
 */
public class Zhxy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msgid;
	private String sender;
	private long createtime;
	private String senderorganame;
	/**
	 * Keys missing from the JSON leave their fields null, or 0 for createtime and agentid, so the
	 * body getters can return null and callers check the one that matches msgtype.
	 */
	private String msgtype;
	private int agentid;
	private String agentname;
	private String agentlogourl;
	private String messageUrl;
	private NoticeBean notice;
	private OaBean oa;
	private LinkBean link;
	private TextBean text;

	public String getMsgid() {
		return msgid;
	}

	public String getSender() {
		return sender;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getSenderorganame() {
		return senderorganame;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public int getAgentid() {
		return agentid;
	}

	public String getAgentname() {
		return agentname;
	}

	public String getAgentlogourl() {
		return agentlogourl;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public NoticeBean getNotice() {
		return notice;
	}

	public OaBean getOa() {
		return oa;
	}

	public LinkBean getLink() {
		return link;
	}

	public TextBean getText() {
		return text;
	}

	/**
	 * Announcement body with a title, content, publisher, picture URL and an appMessageUrl of its
	 * own, separate from the top-level messageUrl.
	 */
	public static class NoticeBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String content;
		private String publisher;
		private String picUrl;
		private String appMessageUrl;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getPublisher() {
			return publisher;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getAppMessageUrl() {
			return appMessageUrl;
		}
	}

	/**
	 * The OA body sits one level deeper, so readers go from oa to body to its fields; form holds
	 * key and value pairs and stays null when the JSON has none.
	 */
	public static class OaBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private BodyBean body;

		public BodyBean getBody() {
			return body;
		}

		public static class BodyBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String title;
			private String content;
			private String imageurl;
			private List<FormBean> form;

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getImageurl() {
				return imageurl;
			}

			public List<FormBean> getForm() {
				return form;
			}

			public static class FormBean implements Serializable {
				private static final long serialVersionUID = 1L;
				private String key;
				private String value;

				public String getKey() {
					return key;
				}

				public String getValue() {
					return value;
				}
			}
		}
	}

	/**
	 * Link body with a title, content, picture URL and a messageUrl of its own, distinct from
	 * Zhxy's.
	 */
	public static class LinkBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String content;
		private String picUrl;
		private String messageUrl;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getMessageUrl() {
			return messageUrl;
		}
	}

	/**
	 * Plain text body: only its content.
	 */
	public static class TextBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String content;

		public String getContent() {
			return content;
		}
	}
}
