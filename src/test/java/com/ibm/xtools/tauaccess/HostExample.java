package com.ibm.xtools.tauaccess;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Starts Equinox with the plug-in and the stand-in fragment, then, as a client plug-in would,
 * initializes TAU access, loads the model file named by the argument and prints it, and stops
 * the framework. It lives outside the framework, so it reaches the bundle's classes through
 * reflection.
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		Bundle plugin = start(new File("target/equinox"));
		try {
			System.out.println(loadModel(plugin, args[0]));
		} finally {
			// Shutdown runs even when loading throws or no argument was given, so the framework
			// never stays up.
			EclipseStarter.shutdown();
		}
	}

	/**
	 * Starts Equinox with its areas under the folder, installs the class path's bundles, the
	 * plug-in and the stand-in fragment, and starts every bundle that isn't a fragment.
	 * @return the plug-in's bundle
	 */
	public static Bundle start(File area) throws Exception {
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.instance.area", new File(area, "instance").toURI().toString());
		properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		// Discards cached bundle state, so each start installs everything afresh.
		properties.put("osgi.clean", "true");
		// Keeps the JVM's system properties out of the framework's configuration.
		properties.put("osgi.framework.useSystemProperties", "false");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		List<Bundle> bundles = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(entry)) {
					String name = jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
					// Skips the framework's own jar, which already runs as the system bundle.
					if (name != null && !name.startsWith("org.eclipse.osgi;")) {
						// reference: installs the jar in place instead of copying it into the
						// configuration area.
						bundles.add(context.installBundle("reference:file:" + entry));
					}
				}
			}
		}
		Bundle plugin = context.installBundle("reference:" + new File("target/classes").toURI());
		bundles.add(plugin);
		bundles.add(context.installBundle("reference:" + new File("stubs/tau").toURI()));
		// Every bundle is installed before any is started, so the fragment can attach to its host
		// when the host resolves.
		for (Bundle bundle : bundles) {
			// Starting a fragment throws; it resolves with its host instead.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		return plugin;
	}

	/**
	 * A progress monitor of the framework's IProgressMonitor type that records the tasks it is told.
	 */
	public static Object monitor(Bundle plugin, List<String> tasks) throws ClassNotFoundException {
		// The interface is loaded through the bundle, so the proxy matches the framework's copy of
		// it, not one from this class path.
		Class<?> type = plugin.loadClass("org.eclipse.core.runtime.IProgressMonitor");
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("beginTask") || method.getName().equals("subTask")) {
				tasks.add((String) args[0]);
			}
			// Returns false for boolean methods such as isCanceled, because a null there would
			// fail on unboxing.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	/**
	 * Calls a public method by name on a target, or a static one on a class of the bundle.
	 */
	public static Object call(Bundle plugin, Object target, String name, Object... args) throws Exception {
		// A String target names a class of the bundle, whose static method is invoked with a null
		// receiver.
		Class<?> type = target instanceof String ? plugin.loadClass((String) target) : target.getClass();
		for (Method method : type.getMethods()) {
			// The first public method with this name and argument count wins, so overloads of the
			// same arity are not told apart.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				return method.invoke(target instanceof String ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * As a client plug-in: initializes TAU access and loads the model file read-only.
	 * @return the model's text form, or the API error's message
	 */
	public static String loadModel(Bundle plugin, String path) throws Exception {
		// Only the name is taken from this class, because the class itself must come from the
		// bundle's loader.
		String pluginClass = TauAccessPlugin.class.getName();
		call(plugin, pluginClass, "initializeTauAccess", monitor(plugin, new ArrayList<>()));
		Object access = call(plugin, pluginClass, "getModelAccess");
		try {
			return (String) call(plugin, call(plugin, access, "loadFile", path, true), "unparse");
		} catch (InvocationTargetException e) {
			return e.getCause().getMessage();
		}
	}
}
