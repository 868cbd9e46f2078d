// Stand-in for the QQ sign-in SDK, which can't be had here: the answer of a request.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel(int ret);
}
