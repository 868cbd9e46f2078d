// Stand-in for the QQ sign-in SDK, which can't be had here: answers the openid of the user an
// access token was issued to.
package com.tencent.tauth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	static final String DEVICE_OPENID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public static void openid(String accessToken, Callback callback) {
		String openId = tokens.get(accessToken);
		if (openId == null) {
			callback.onFail(-1, "invalid access_token");
		} else {
			callback.onSuccess(new OpenId(openId));
		}
	}
}
