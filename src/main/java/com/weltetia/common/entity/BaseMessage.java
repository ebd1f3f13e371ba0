/*
 * Abstract, serializable base for messages, holding the message id and a read status. Subclasses
 * supply the image URL.
 */
package com.weltetia.common.entity;

import java.io.Serializable;

/**
 * 消息的共同部分：消息id和已读状态（0为未读）
 */
public abstract class BaseMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String msgId;
	/**
	 * Boxed, so it is null until setStatus is called, which is distinct from the 0 that means
	 * unread.
	 */
	private Integer status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public abstract String getImageUrl();
}
