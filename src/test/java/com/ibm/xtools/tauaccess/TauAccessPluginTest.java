/*
 * Each test starts its own Equinox in a fresh temporary folder through HostExample.start and shuts
 * it down afterwards. The tests reach TauAccessPlugin only by name through HostExample.call, so
 * every call runs on the class as the bundle loads it. They check four things: initialization
 * copies libtau.so into getU2Location, loads it, reports it to the monitor and can be repeated;
 * the library folder can be taken from a system property; stopping the bundle finalizes the API;
 * and the location getters follow user.home, os.name and the version property.
 */
package com.ibm.xtools.tauaccess;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

/**
 * The plug-in's jobs, each in a fresh Equinox with its own instance area.
 */
public class TauAccessPluginTest {

	private static final String PLUGIN = TauAccessPlugin.class.getName();

	/**
	 * The locations test sets this property to replace the default TAU version.
	 */
	private static final String VERSION_PROPERTY = TauAccessPlugin.PLUGIN_ID + ".tau.version";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Bundle plugin;

	@Before
	public void start() throws Exception {
		// A new folder per test, together with osgi.clean, keeps each framework's instance and
		// configuration areas apart.
		plugin = HostExample.start(tmp.newFolder("equinox"));
	}

	@After
	public void stop() throws Exception {
		EclipseStarter.shutdown();
	}

	private Object call(String name, Object... args) throws Exception {
		return HostExample.call(plugin, PLUGIN, name, args);
	}

	/**
	 * The monitor records the task names it is given into tasks, and the test then checks those
	 * names.
	 */
	private Object initialize(List<String> tasks) throws Exception {
		call("initializeTauAccess", HostExample.monitor(plugin, tasks));
		return call("getModelAccess");
	}

	private static boolean loaded(File library) throws Exception {
		// This works only on Linux: /proc/self/maps lists the files mapped into this process, and
		// a loaded shared library shows up there by path.
		return Files.readString(new File("/proc/self/maps").toPath()).contains(library.getPath());
	}

	@Test
	public void initializeCopiesAndLoadsTheFragmentsLibraries() throws Exception {
		List<String> tasks = new ArrayList<>();
		Object access = initialize(tasks);
		File library = new File(call("getU2Location").toString(), "libtau.so");
		assertTrue(library.isFile());
		assertTrue(loaded(library));
		assertNotNull(HostExample.call(plugin, access, "createModel"));
		Object loading = plugin.loadClass(Messages.class.getName()).getField("TauAccessPlugin_Loading").get(null);
		// The plug-in reports the Loading message followed by the file name as a task.
		assertTrue(tasks.contains(loading + "libtau.so"));
		// Calling initialize a second time hands back the same access object.
		assertSame(access, initialize(tasks));
	}

	@Test
	public void initializeLoadsFromTheDirectoryProperty() throws Exception {
		File empty = tmp.newFolder("empty");
		File dir = tmp.newFolder("dir");
		Files.copy(new File("stubs/tau/tauaccess/libtau.so").toPath(), new File(dir, "libtau.so").toPath());
		try {
			// Given an empty folder, initialization fails with a CoreException, which reflection
			// wraps in an InvocationTargetException, and no access object is left behind.
			System.setProperty("com.ibm.xtools.tauaccess.dir", empty.getPath());
			try {
				initialize(new ArrayList<>());
				fail();
			} catch (InvocationTargetException e) {
				assertEquals("org.eclipse.core.runtime.CoreException", e.getCause().getClass().getName());
			}
			assertNull(call("getModelAccess"));
			System.setProperty("com.ibm.xtools.tauaccess.dir", dir.getPath());
			assertNotNull(initialize(new ArrayList<>()));
			// With the library present in the named folder, it is loaded from there and nothing is
			// copied into getU2Location.
			assertTrue(loaded(new File(dir, "libtau.so")));
			assertFalse(new File(call("getU2Location").toString()).exists());
		} finally {
			// The property is cleared so that later tests load from the default place again.
			System.clearProperty("com.ibm.xtools.tauaccess.dir");
		}
	}

	@Test
	public void stoppingTheBundleFinalizesTheApi() throws Exception {
		initialize(new ArrayList<>());
		String api = "com.torlavex.tau.TauModelAPI";
		plugin.stop();
		// A null access after stop shows that stopping the bundle finalized the model API, and a
		// restart lets it initialize again.
		assertNull(HostExample.call(plugin, api, "getModelAccess"));
		plugin.start();
		assertNotNull(initialize(new ArrayList<>()));
		assertNotNull(HostExample.call(plugin, api, "getModelAccess"));
	}

	@Test
	public void locations() throws Exception {
		Object state = HostExample.call(plugin, call("getDefault"), "getStateLocation");
		assertEquals(state + "/tauaccess", call("getU2Location").toString());
		assertEquals("4.3", call("getTauVersion"));
		String home = System.getProperty("user.home");
		String os = System.getProperty("os.name");
		// On a non-Windows os.name the app-data folder is user.home itself, and "Windows 11" adds
		// "Application Data" to it.
		assertEquals(home, call("getAppDataDir").toString());
		try {
			System.setProperty("os.name", "Windows 11");
			assertEquals(home + "/Application Data", call("getAppDataDir").toString());
		} finally {
			System.setProperty("os.name", os);
		}
		try {
			System.setProperty(VERSION_PROPERTY, "5.0");
			assertEquals("5.0", call("getTauVersion"));
			String user = call("getU2UserLocation").toString();
			assertTrue(user.startsWith(home + "/") && user.endsWith("/5.0"));
			System.clearProperty(VERSION_PROPERTY);
			// The user location stays the same after the version property is cleared, so the value
			// computed first is kept.
			assertEquals(user, call("getU2UserLocation").toString());
			assertEquals(user + "/addins", call("getU2UserAddinsLocation").toString());
		} finally {
			System.clearProperty(VERSION_PROPERTY);
		}
	}
}
