/*
 * Holds share-code details read from a server reply. Only pic is public and can be changed after
 * construction; the other four fields are fixed by the constructor.
 */
package com.cloud.specialse.vo;

/**
 * 分享码信息；pic 在生成二维码后换成二维码图片的路径
 */
public class SharedInfo {
	/**
	 * Public so it can be replaced with the local QR image path once one is generated.
	 */
	public String pic;
	private String code;
	private String target;
	private String title;
	private String content;

	public SharedInfo(String code, String target, String title, String content, String pic) {
		this.code = code;
		this.target = target;
		this.title = title;
		this.content = content;
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public String getCode() {
		return code;
	}

	public String getTarget() {
		return target;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
