package com.alrovia.tk.encryption;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * 报文签名: 用PKCS#12证书库中的私钥做SHA1withRSA签名, 返回Base64文本; 失败返回null
 */
public class PluginAlgorithm {

	public static String signBase64(byte[] data, InputStream keyStoreStream, String password) {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(keyStoreStream, password.toCharArray());
			PrivateKey key = null;
			Enumeration<String> aliases = keyStore.aliases();
			while (key == null && aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				}
			}
			if (key == null) {
				return null;
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data);
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				keyStoreStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
