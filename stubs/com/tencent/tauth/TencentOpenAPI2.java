// Stand-in for the QQ sign-in SDK, which can't be had here: signs in this device's one QQ user
// at once, with no page, and broadcasts the new access token as the SDK's browser does.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class TencentOpenAPI2 {

	public static void logIn(Context context, String openId, String scope, String appId, String target,
			String callback, String arg6, String arg7) {
		String token = UUID.randomUUID().toString();
		TencentOpenAPI.tokens.put(token, TencentOpenAPI.DEVICE_OPENID);
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.putExtra("access_token", token);
		context.sendBroadcast(intent);
	}
}
