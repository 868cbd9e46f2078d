/*
 * Signs a Yeepay message with HMAC-MD5 over the UTF-8 bytes of message and key, giving 32
 * lowercase hex characters.
 */
package wxd.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 易宝支付的签名
 */
public class YeepayUtils {

	/** 以key对message做HMAC-MD5, 返回小写十六进制 */
	public static String hmacSign(String message, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
				// b & 0xff gives a value from 0 to 255, so each byte prints as exactly two digits
				// and -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			// HmacMD5 is a standard JCA algorithm, so a failure here is rethrown unchecked instead
			// of being returned.
			throw new IllegalStateException(e);
		}
	}
}
