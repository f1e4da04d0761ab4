package com.alrovia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alrovia.net.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Repackaging check. getCer() is the SHA-1 fingerprint of the certificate the app is signed with;
 * the server keeps the fingerprints it accepts and answers "illegal" for any other (see
 * NetUtil.SignLog, same request). checkSafe() is false once the server has called this build
 * illegal; it asks the server again in the background on every call.
 */
public class SignCheck {

	private static final String KEY_ILLEGAL = "sign_check_illegal";

	private final Context context;

	public SignCheck(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/**
	 * SHA-1 of the signing certificate as upper-case hex pairs joined by ':', or "" when the
	 * signature cannot be read.
	 */
	public String getCer() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			Signature sig = info.signatures[0];
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
			byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02X", digest[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * False when the server's last answer called this signature illegal. The server is asked
	 * again in the background; its answer counts from the next check.
	 */
	public boolean checkSafe() {
		final String cer = getCer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appSign", cer.trim()));
					String result = HttpUtil.requestByPost(context,
							URL.BaseInterface_App + "/StudyHistory/EbookStudyRecord.ashx?Method=SignLog", params);
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(1);
					}
					JSONObject obj = new JSONObject(result);
					boolean illegal = obj.has("illegal") && obj.getBoolean("illegal");
					SharedUtil.setLocalJson(context, KEY_ILLEGAL, illegal ? "1" : "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return !"1".equals(SharedUtil.getLocalJson(context, KEY_ILLEGAL));
	}
}
