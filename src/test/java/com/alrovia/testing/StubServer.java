package com.alrovia.testing;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in for the app's servers (stubs/server/server.py, through stubs/server/run.sh)
 * when it is not answering, and waits until it answers. The JVM reaches it through the hosts
 * file and trust store that the build gives it (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore).
 * The server keeps running after the tests; run.sh stop ends it.
 * It also hands the app the public half of the server's own RSA key pair (stubs/server/rsakey.py),
 * as the host's setting for com.alrovia.util.RSAResquest, whose key the build leaves blank.
 */
public final class StubServer {

	private StubServer() {
	}

	/** Starts the server if it isn't answering and returns once it answers. */
	public static synchronized void start() {
		if (answers()) {
			useServerKey();
			return;
		}
		File root = new File(System.getProperty("project.basedir", System.getProperty("user.dir")));
		try {
			Process p = new ProcessBuilder("bash", new File(root, "stubs/server/run.sh").getPath(), "start")
					.directory(root).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			if (p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() != 0) {
				throw new IllegalStateException("stubs/server/run.sh start stopped (exit " + p.exitValue() + "); see its message");
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot run stubs/server/run.sh start", e);
		}
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (answers()) {
				useServerKey();
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		throw new IllegalStateException("the stand-in server does not answer; see target/stub-server/server.log");
	}

	/** Sets RSAResquest's public key (the static field RSA2) to the server's (target/stub-server/rsa_public.txt). */
	private static void useServerKey() {
		File root = new File(System.getProperty("project.basedir", System.getProperty("user.dir")));
		String out = System.getenv("STUB_OUT");
		File file = new File(out != null ? new File(out) : new File(root, "target/stub-server"), "rsa_public.txt");
		try {
			String key = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim();
			java.lang.reflect.Field f = Class.forName("com.alrovia.util.RSAResquest", true, StubServer.class.getClassLoader())
					.getDeclaredField("RSA2");
			f.setAccessible(true);
			f.set(null, key);
		} catch (Exception e) {
			throw new IllegalStateException("cannot hand the server's RSA key to the app: " + file, e);
		}
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stub__/ping").openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(1000);
			c.setReadTimeout(2000);
			try (InputStream in = c.getInputStream()) {
				return c.getResponseCode() == 200 && "pong".equals(new String(in.readAllBytes(), "UTF-8"));
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
