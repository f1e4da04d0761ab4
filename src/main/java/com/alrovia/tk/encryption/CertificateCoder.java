package com.alrovia.tk.encryption;

import android.util.Base64;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * 证书工具: 读出X.509证书, 以Base64文本交给支付报文
 */
public class CertificateCoder {

	public static String getCertificate(InputStream in) throws Exception {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Certificate certificate = factory.generateCertificate(in);
			return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
