/*
 * Sends a JSON body through Volley as Base64 RSA ciphertext, and turns the response bytes back
 * into text with desDecrypt before the listener gets them. The static helpers read the shared key
 * fields on each call, so reassigning those fields changes every request built or parsed
 * afterwards. rsaDecrypt is a separate helper for Base64 RSA ciphertext.
 */
package com.alrovia.util;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public class RSAResquest extends JsonRequest<String> {

	/**
	 * These are read on each call. RSA is Base64 PKCS#8 private-key text for rsaDecrypt, and RSA2
	 * is Base64 X.509 public-key text for rsaEncode. DESKEY and DESIV give the raw DES key and IV
	 * bytes.
	 */
	static String RSA = "";
	static String RSA2 = "";
	static String DESKEY = "";
	static String DESIV = "";

	public RSAResquest(int method, String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, ToolsUtil.setshuProxy(url), jsonRequest == null ? null : rsaEncode(jsonRequest), listener, errorListener);
		// Field initializers run after super() returns and before this line, so retryPolicy is
		// already set here.
		setRetryPolicy(getRetryPolicy());
	}
	
	/**
	 * The first timeout is 30 s and there is one retry; with the default backoff multiplier of 1,
	 * the retry's timeout is 30000 + 30000 × 1 = 60000 ms.
	 */
	private final RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	@Override
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public static byte[] rsaDecrypt(byte[] rsaStr) {
		long start = System.currentTimeMillis();
		// Decoding sits outside the try, so malformed Base64 throws to the caller instead of
		// returning the input.
		byte[] temp = Base64.decode(rsaStr, Base64.NO_WRAP);
		// on failure the input is returned unchanged
		byte[] rsaByte = rsaStr;
		try {
			PrivateKey priK = loadPrivateKey(RSA);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, priK);
			InputStream is = new ByteArrayInputStream(temp);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Each 256-byte chunk is decrypted as one RSA block; for example, 512 decoded bytes
			// give two doFinal calls whose plaintexts are joined in order.
			byte[] buf = new byte[256];
			while (true) {
				int bytes = is.read(buf);
				if (bytes == -1)
					break;
				byte[] bs;
				// A short final read is copied to an exactly sized array, since the full buffer
				// would still hold bytes from the previous chunk.
				if (buf.length == bytes) {
					bs = buf;
				} else {
					bs = new byte[bytes];
					for (int i = 0; i < bytes; i++) {
						bs[i] = buf[i];
					}
				}
				baos.write(cipher.doFinal(bs));
			}
			rsaByte = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		Logger.e("", "本次解密耗时:" + (end - start));
		return rsaByte;
	}

	public static byte[] desDecrypt(byte[] data) throws Exception {
		// with no key set (DESKEY blank) the answer comes plain and is returned unchanged; with a key,
		// an answer that fails to decrypt is thrown on as an error
		byte[] bs = data;
		try {
			byte[] temp = Base64.decode(data, Base64.NO_WRAP);
			SecretKey desKey = loadDesKey(DESKEY);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DES in CBC mode needs an 8-byte IV, so DESIV must encode to exactly 8 bytes or init
			// throws.
			cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(DESIV.getBytes()));
			bs = cipher.doFinal(temp);
		} catch (Exception e) {
			e.printStackTrace();
			if (DESKEY.length() > 0) {
				throw e;
			}
		}
		return bs;
	}

	private static SecretKey loadDesKey(String key) throws Exception {
		try {
			// Only the first 8 bytes of the key text are used; a shorter key throws
			// InvalidKeyException, which none of these catches take, so it passes through
			// unchanged.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			return securekey;
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("");
		} catch (InvalidKeySpecException e) {
			throw new Exception("");
		} catch (NullPointerException e) {
			throw new Exception("密钥数据为空");
		}
	}

	public static String rsaEncode(JSONObject jsonObj) {
		try {
			// This changes the caller's own object, so the "des" field stays on it after the call.
			jsonObj.put("des", "1");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String returnStr = "";
		String temp = jsonObj.toString().replace("\\/", "/");
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(RSA2));
			// The whole text goes into one PKCS#1 block, which holds at most the key length minus
			// 11 bytes (245 for a 2048-bit key); longer JSON throws here and the method returns an
			// empty string.
			returnStr = Base64.encodeToString(cipher.doFinal(temp.getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr.replaceAll("\n", "");
	}

	private static PrivateKey loadPrivateKey(String key) throws Exception {
		try {
			byte[] buffer = Base64.decode(key, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
			return keyFactory.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("");
		} catch (InvalidKeySpecException e) {
			throw new Exception("");
		} catch (NullPointerException e) {
			throw new Exception("私钥数据为空");
		}
	}

	private static PublicKey loadPublicKey(String publicKey) throws Exception {
		try {
			byte[] buffer = Base64.decode(publicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("");
		} catch (InvalidKeySpecException e) {
			throw new Exception("");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		}
	}

	public RSAResquest(String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// A thrown decryption error is caught below and handed to the error listener as a
			// ParseError.
			byte[] desby = desDecrypt(response.data);
			String jsonString = new String(desby, HttpHeaderParser.parseCharset(response.headers, "utf-8")).replace("\n", "").replace("\r", "");
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		Logger.e("", volleyError.getMessage());
		return super.parseNetworkError(volleyError);
	}
	
	public static void LogUrl(String TAG, String Url, JSONObject request, String toast) {
		// Arguments are evaluated left to right, so request.toString() is taken before rsaEncode
		// adds "des", and the logged plaintext can lack a field the object has afterwards.
		Logger.e(TAG, toast + ":" + Url + "\n" + request.toString() + "\n" + rsaEncode(request));
	}

}
