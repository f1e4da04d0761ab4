package org.zenlavia.Bundle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * Installs plug-in files into the framework. A plug-in file is a bundle jar: its manifest names
 * the plug-in (Bundle-SymbolicName) and its version (Bundle-Version). The checks, in order, each
 * with the status code the callback gets: the file is a jar (else {@link #FAILED}), it names the
 * plug-in ({@link #NO_SYMBOLIC_NAME}), its version is well formed ({@link #VERSION_FORMAT_WRONG}),
 * it is signed where that is asked ({@link #FAILED}); with the version check on, an installed
 * copy of the same version ({@link #SAME_VERSION}) or of a later one
 * ({@link #LATER_VERSION_INSTALLED}) refuses it; a new plug-in needs room
 * ({@link #TOO_MANY_PLUGS}). An installed copy of an earlier version is updated in place
 * ({@link #UPDATED}), a new plug-in is installed and started ({@link #INSTALLED}).
 */
public class InstallBundler {

	public static final int NO_SYMBOLIC_NAME = 0;
	public static final int LATER_VERSION_INSTALLED = 1;
	public static final int VERSION_FORMAT_WRONG = 2;
	public static final int SAME_VERSION = 3;
	public static final int INSTALLED = 4;
	public static final int UPDATED = 5;
	public static final int TOO_MANY_PLUGS = 8;
	public static final int ALREADY_FROM_ASSETS = 9;
	public static final int FAILED = 10;

	/** The most plug-ins one application holds. */
	public static final int MAX_PLUGS = 20;

	private final BundleContext context;

	public InstallBundler(BundleContext context) {
		this.context = context;
	}

	/** Whether a status code means the plug-in is now installed. */
	public static boolean isSuccess(int status) {
		return status == INSTALLED || status == UPDATED;
	}

	/** Installs the plug-in file info.getApkFilePath(). */
	public void installBundleFile(InstallInfo info, InstallCallback callback) {
		install(new File(info.getApkFilePath()), null, info, callback);
	}

	/**
	 * Installs the plug-in the application carries in its assets at assetsPath, once: a second
	 * call finds the first copy ({@link #ALREADY_FROM_ASSETS}).
	 */
	public void installForAssets(String assetsPath, String plugId, InstallInfo info, InstallCallback callback) {
		String location = "assets:" + assetsPath;
		Bundle old = context.getBundle(location);
		if (old != null) {
			callback.callback(ALREADY_FROM_ASSETS, old);
			return;
		}
		Context android = androidContext();
		File file = new File(android.getCacheDir(), plugId + ".jar");
		try {
			InputStream in = android.getAssets().open(assetsPath);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			callback.callback(FAILED, null);
			return;
		}
		install(file, location, info, callback);
	}

	private void install(File file, String location, InstallInfo info, InstallCallback callback) {
		Manifest manifest;
		JarFile jar = null;
		try {
			jar = new JarFile(file, true);
			manifest = jar.getManifest();
			if (manifest != null && (info.Check_Bundle_Signature || info.Check_Main_Signature)
					&& !signed(jar, info.Check_Main_Signature)) {
				callback.callback(FAILED, null);
				return;
			}
		} catch (IOException e) {
			callback.callback(FAILED, null);
			return;
		} catch (SecurityException e) {
			callback.callback(FAILED, null);
			return;
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
					// the checks are done
				}
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		if (name != null) {
			name = name.split(";")[0].trim();
		}
		if (name == null || name.length() == 0) {
			callback.callback(NO_SYMBOLIC_NAME, null);
			return;
		}
		Version version;
		try {
			version = Version.parseVersion(manifest.getMainAttributes().getValue(Constants.BUNDLE_VERSION));
		} catch (IllegalArgumentException e) {
			callback.callback(VERSION_FORMAT_WRONG, null);
			return;
		}
		Bundle old = null;
		int plugs = 0;
		for (Bundle b : context.getBundles()) {
			if (b.getBundleId() == 0) {
				continue;
			}
			plugs++;
			if (name.equals(b.getSymbolicName())) {
				old = b;
			}
		}
		try {
			if (old != null) {
				int cmp = version.compareTo(old.getVersion());
				if (info.isCheckVersion && cmp == 0) {
					callback.callback(SAME_VERSION, old);
					return;
				}
				if (info.isCheckVersion && cmp < 0) {
					callback.callback(LATER_VERSION_INSTALLED, old);
					return;
				}
				InputStream in = new FileInputStream(file);
				old.update(in);
				callback.callback(UPDATED, old);
				return;
			}
			if (plugs >= MAX_PLUGS) {
				callback.callback(TOO_MANY_PLUGS, null);
				return;
			}
			Bundle b = context.installBundle(location != null ? location : "plug:" + name, new FileInputStream(file));
			try {
				b.start();
			} catch (BundleException e) {
				b.uninstall();
				throw e;
			}
			callback.callback(INSTALLED, b);
		} catch (BundleException e) {
			callback.callback(FAILED, null);
		} catch (IOException e) {
			callback.callback(FAILED, null);
		}
	}

	/**
	 * Whether every entry of the jar (but its signature files) is signed, and, with sameAsMain,
	 * signed with a certificate the application itself is signed with. The entries must be read
	 * for their signers to be known.
	 */
	private boolean signed(JarFile jar, boolean sameAsMain) throws IOException {
		Certificate[] main = sameAsMain ? mainCertificates() : null;
		byte[] buf = new byte[8192];
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry e = entries.nextElement();
			if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
				continue;
			}
			InputStream in = jar.getInputStream(e);
			while (in.read(buf) > 0) {
				// read to the end so that the signature is checked
			}
			in.close();
			CodeSigner[] signers = e.getCodeSigners();
			if (signers == null || signers.length == 0) {
				return false;
			}
			if (main != null && !signedBy(signers, main)) {
				return false;
			}
		}
		return true;
	}

	private static boolean signedBy(CodeSigner[] signers, Certificate[] main) {
		for (CodeSigner s : signers) {
			for (Certificate c : s.getSignerCertPath().getCertificates()) {
				for (Certificate m : main) {
					try {
						if (Arrays.equals(c.getEncoded(), m.getEncoded())) {
							return true;
						}
					} catch (Exception ex) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/** The application's context, which the framework offers as a service. */
	private Context androidContext() {
		ServiceReference<?> ref = context.getServiceReference(Context.class.getName());
		return ref == null ? null : (Context) context.getService(ref);
	}

	private Certificate[] mainCertificates() {
		Context android = androidContext();
		try {
			PackageInfo pi = android.getPackageManager().getPackageInfo(android.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (pi.signatures == null) {
				return new Certificate[0];
			}
			java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
			Certificate[] out = new Certificate[pi.signatures.length];
			for (int i = 0; i < out.length; i++) {
				Signature s = pi.signatures[i];
				out[i] = cf.generateCertificate(new java.io.ByteArrayInputStream(s.toByteArray()));
			}
			return out;
		} catch (Exception e) {
			return new Certificate[0];
		}
	}
}
