// Stand-in for the base library's chat message of one question chat.
package com.cloud.app.vo;

public class CloudChatMessageVO extends ChatMessageVO {

	private String chatId;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
}
