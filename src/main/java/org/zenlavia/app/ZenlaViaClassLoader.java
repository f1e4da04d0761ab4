package org.zenlavia.app;

/**
 * Put in place as the parent of the application's class loader when the OSGi classes are not
 * part of the application: classes its own parent does not know are looked up in the loader of
 * the framework's OSGi jar.
 */
public class ZenlaViaClassLoader extends ClassLoader {

	private final ClassLoader osgiLoader;

	public ZenlaViaClassLoader(ClassLoader parent, ClassLoader osgiLoader) {
		super(parent);
		this.osgiLoader = osgiLoader;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return osgiLoader.loadClass(name);
	}
}
