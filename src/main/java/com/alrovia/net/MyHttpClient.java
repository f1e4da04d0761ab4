package com.alrovia.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient with the app's defaults: 30 s connect and read timeouts and, when given, a
 * User-Agent.
 */
@SuppressWarnings("deprecation")
public class MyHttpClient extends DefaultHttpClient {

	private MyHttpClient() {
		super();
	}

	/**
	 * http and https with the platform's own TLS (its trust store and host name check): the
	 * library's default https factory shares its class name with the platform's older one, which
	 * cannot serve this client.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new TlsSocketFactory()));
		return new BasicClientConnectionManager(registry);
	}

	/** https sockets from the platform's default TLS socket factory, host names checked. */
	private static class TlsSocketFactory implements SchemeLayeredSocketFactory {

		private final javax.net.ssl.SSLSocketFactory factory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();

		@Override
		public java.net.Socket createSocket(HttpParams params) throws java.io.IOException {
			return factory.createSocket();
		}

		@Override
		public java.net.Socket connectSocket(java.net.Socket sock, java.net.InetSocketAddress remoteAddress,
				java.net.InetSocketAddress localAddress, HttpParams params) throws java.io.IOException {
			java.net.Socket socket = sock != null ? sock : createSocket(params);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
			socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			if (socket instanceof javax.net.ssl.SSLSocket) {
				verify((javax.net.ssl.SSLSocket) socket, remoteAddress.getHostName());
				return socket;
			}
			return createLayeredSocket(socket, remoteAddress.getHostName(), remoteAddress.getPort(), params);
		}

		@Override
		public java.net.Socket createLayeredSocket(java.net.Socket socket, String target, int port, HttpParams params)
				throws java.io.IOException {
			javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) factory.createSocket(socket, target, port, true);
			verify(ssl, target);
			return ssl;
		}

		@Override
		public boolean isSecure(java.net.Socket sock) {
			return true;
		}

		/** Checks the certificate's names (subject alternative names) against the host. */
		private static final javax.net.ssl.HostnameVerifier HOST_NAMES = new org.apache.http.conn.ssl.DefaultHostnameVerifier();

		private static void verify(javax.net.ssl.SSLSocket socket, String host) throws java.io.IOException {
			socket.startHandshake();
			if (!HOST_NAMES.verify(host, socket.getSession())) {
				socket.close();
				throw new javax.net.ssl.SSLPeerUnverifiedException("host name does not match: " + host);
			}
		}
	}

	/**
	 * A new client; userAgent may be null (the library's default is then kept).
	 */
	public static MyHttpClient newInstance(String userAgent) {
		MyHttpClient client = new MyHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		if (userAgent != null) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		return client;
	}
}
