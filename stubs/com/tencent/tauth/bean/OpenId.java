// Stand-in for the QQ sign-in SDK, which can't be had here: the signed-in user's openid.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
