package com.ibm.xtools.tauaccess;

import com.torlavex.tau.ITtdModelAccess;
import com.torlavex.tau.TauModelAPI;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Holds the shared plug-in instance and the one model access object, and extracts and loads the
 * native libraries listed by this bundle and its fragments before the model API is started.
 */
public class TauAccessPlugin extends Plugin {

	/**
	 * Plug-in identifier
	 */
	public static final String PLUGIN_ID = "com.ibm.xtools.tauaccess";//$NON-NLS-1$

	/**
	 * Shared plug-in instance
	 */
	private static TauAccessPlugin plugin;
	
	/**
	 * Name of the bundle entry holding the TAU access files
	 */
	private static final String TAU_ACCESS_ENTRY = "tauaccess"; //$NON-NLS-1$

	/**
	 * model access object
	 */
	private static ITtdModelAccess modelAccess = null;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Every static helper reaches the plug-in through this field, so it stays null until start
		// runs and again after stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The TAU API is shut down while the plug-in instance is still set.
		finalizeTauAccess();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Finalize TAU API.
	 */
	private static void finalizeTauAccess() {
		// Finalization runs only if initializeTauAccess completed, because modelAccess is assigned
		// as its last step. It is cleared so that a restarted plug-in initializes the API again.
		if (modelAccess != null) {
			TauModelAPI.finalizeModelAccess();
			modelAccess = null;
		}
	}
	
	/**
	 * Get CoreException instance out of parameters.
	 * @param message
	 * @param e
	 * @return
	 */
	private static CoreException getCoreException(String message, Throwable e) {
		return new CoreException(new Status(
				IStatus.ERROR,
				PLUGIN_ID,
				message,
				e));
	}

	/**
	 * Get TAU model access object
	 * @return
	 */
	public static ITtdModelAccess getModelAccess() {
		return modelAccess;
	}

	/**
	 * Maps one Bundle-NativeCode clause to an absolute path under the TAU access directory, or
	 * returns null when the clause is an attribute or not under the tauaccess entry.
	 */
	private static String getTauAccessFileName(String tauAccessEntry, IPath absTauAccessDir) {
		// Attribute clauses such as "osname=win32" hold no path.
		if (tauAccessEntry.contains("=")) { //$NON-NLS-1$
			return null;
		}
		
		File file = new File(tauAccessEntry);
		
		// Only the first path segment is checked. With the directory at /state/tauaccess,
		// "tauaccess/bin/a.dll" maps to /state/tauaccess/bin/a.dll, while a bare "a.dll" with no
		// separator returns null.
		int separatorIndex = file.getPath().indexOf(File.separatorChar);
		if (separatorIndex == -1 || !TAU_ACCESS_ENTRY.equals(file.getPath().substring(0, separatorIndex))) {
			return null;
		}
		
		return absTauAccessDir.append(new Path(tauAccessEntry.substring(separatorIndex + 1))).toOSString();
	}
	
	/**
	 * Copies files or directory trees recursively, reading the source info once so the copy
	 * helpers do not fetch it again.
	 */
	private static void copyInternal(IFileStore src, IFileStore dst, IProgressMonitor monitor) throws CoreException {
		IFileInfo info = src.fetchInfo(EFS.NONE, monitor);
		if (info.isDirectory()) {
			copyDirectory(src, info, dst, monitor);
		} else {
			copyFile(src, info, dst, monitor);
		}
	}

	private static void copyDirectory(IFileStore src, IFileInfo srcInfo,
			IFileStore dst, IProgressMonitor monitor) throws CoreException {
		// A directory that already exists keeps its attributes; only a newly made one takes the
		// source attributes and timestamp.
		IFileInfo dstInfo = dst.fetchInfo(EFS.NONE, monitor);
		if (!dstInfo.exists()) {
			dst.mkdir(EFS.NONE, monitor);
			dst.putInfo(srcInfo, EFS.SET_ATTRIBUTES | EFS.SET_LAST_MODIFIED, monitor);
		} 
		IFileStore[] children = src.childStores(EFS.NONE, monitor);
		for (IFileStore child : children) {
			copyInternal(child, dst.getChild(child.getName()), monitor);
		}
	}

	private static void copyFile(IFileStore src, IFileInfo srcInfo, IFileStore dst, IProgressMonitor monitor) throws CoreException {
		IFileInfo dstInfo = dst.fetchInfo(EFS.NONE, monitor);
		// A file is copied only when it is missing or older than the source, so repeated starts
		// skip unchanged files.
		if (!dstInfo.exists() || dstInfo.getLastModified() < srcInfo.getLastModified()) {
			src.copy(dst, EFS.OVERWRITE, monitor);
		}
	}

	/**
	 * Info message
	 * @param message
	 */
	private static void info(String message) {
		TauAccessPlugin.getDefault().getLog().log(new Status(
				IStatus.INFO, PLUGIN_ID, message));
	}
	
	/**
	 * Copy fragment's files into the destination directory
	 * @param fragment source fragment
	 * @param absDstLocation destination intermediate folder
	 * @param monitor progress monitor
	 * @throws CoreException
	 */
	private static void copyFragmentFiles(Bundle fragment,
			IPath absDstLocation,
			IProgressMonitor monitor) throws CoreException {

		// The bundle entry is resolved to a local file URL so it can be read as a file store. For
		// a packed bundle, FileLocator extracts the entry first.
		IFileSystem fs = EFS.getLocalFileSystem();
		IFileStore dst = fs.getStore(absDstLocation);
		IFileStore src = null;
		try {
			URL url = fragment.getEntry(TAU_ACCESS_ENTRY);
			// A bundle or fragment without a tauaccess entry has nothing to copy.
			if (url == null) {
				return;
			}
			url = FileLocator.toFileURL(url);
			if (url == null) {
				return;
			}
			src = fs.getStore(URIUtil.fromString(url.toString()));
		} catch(IOException e) {
			throw getCoreException(e);
		} catch(URISyntaxException e) {
			throw getCoreException(e);
		}
	
		// The copy accounts for one unit of monitor work whether or not it succeeds.
		monitor.subTask(Messages.TauAccessPlugin_CopyingFiles);
		try {
			copyInternal(src, dst, monitor);
		} catch(CoreException e) {
			// a failed copy is not fatal; loading uses whatever is in the destination
		}
		monitor.worked(1);
	}

	/**
	 * Initialize single fragment
	 * @param fragment module fragment
	 * @param absTauAccessDir TAU Access directory
	 * @param copyFiles whether the fragment's files are copied into the TAU Access directory first
	 * @param monitor progress monitor 
	 */
	private static void initializeFragmentTauAccess(
			Bundle fragment, IPath absTauAccessDir, boolean copyFiles, IProgressMonitor monitor) throws CoreException {
		if (copyFiles) {
			copyFragmentFiles(fragment, absTauAccessDir, monitor);
		}
		for (Enumeration e = fragment.getHeaders().keys(); e.hasMoreElements();) {			
			Object h = e.nextElement();
			if (!"Bundle-NativeCode".equals(h)) { //$NON-NLS-1$
				continue;
			}
			// Clauses in the header are split on semicolons, ignoring the surrounding whitespace.
			String[] clauses = fragment.getHeaders().get(h).split("\\s*;\\s*"); //$NON-NLS-1$
			ArrayList<String> result = new ArrayList<String>(clauses.length);
			for (String tauAccessEntry : clauses) {				
				String absLibLoc = getTauAccessFileName(tauAccessEntry, absTauAccessDir);
				if (absLibLoc != null) {
					result.add(absLibLoc);
				}
			}
			
			// Loading the libraries takes one unit of the parent monitor, split across the
			// libraries in header order.
			SubProgressMonitor libMonitor = new SubProgressMonitor(monitor, 1);
			libMonitor.beginTask(Messages.TauAccessPlugin_LoadingNativeLibs, result.size());
			for (String libFile : result) {
				try {
					libMonitor.subTask(Messages.TauAccessPlugin_Loading + new Path(
							libFile).lastSegment());
					// Libraries load in header order, so a library has to come after the ones it
					// links against.
					System.load(libFile);
					libMonitor.worked(1);
				} catch (UnsatisfiedLinkError ule) {
					throw getCoreException(
							"Exception occured while initializing Tau Access", //$NON-NLS-1$
							ule);
				}
			}
			libMonitor.done();
		}
	}

	/**
	 * Get CoreException instance
	 * @param e encapsulated exception
	 * @return
	 */
	private static CoreException getCoreException(Exception e) {
		return new CoreException(new Status(
				IStatus.ERROR,
				PLUGIN_ID,
				null,
				e));
	}
	
	private static String TAUACCESS_DIR_PROPERTY_NAME = "com.ibm.xtools.tauaccess.dir"; //$NON-NLS-1$

	/**
	 * Initialize TAU Object Model model access object.
	 * @param monitor
	 * @throws CoreException
	 */
	public static void initializeTauAccess(
			IProgressMonitor monitor) throws CoreException {
		// A second call does nothing once model access exists, so initialization happens only
		// once.
		if (modelAccess != null) {
			return;
		}
		monitor.beginTask(Messages.TauAccessPlugin_InitializingTauAccess, IProgressMonitor.UNKNOWN);
		
		String userTauAccessDir =  System.getProperty(TAUACCESS_DIR_PROPERTY_NAME);

		// When the directory is set through the system property, files are loaded from it directly
		// and nothing is copied.
		boolean copyFiles = userTauAccessDir == null;
		
		Bundle bundle = getDefault().getBundle();

		
		IPath absTauAccessDir = copyFiles ? plugin.getStateLocation().append(TAU_ACCESS_ENTRY) : new Path(userTauAccessDir);

		// The host bundle is handled before its fragments, which puts its native libraries first
		// in load order.
		initializeFragmentTauAccess(bundle, absTauAccessDir, copyFiles, monitor);
		Bundle[] fragments = Platform.getFragments(bundle);
		if (fragments != null) {
			for (Bundle fragment : fragments) {
				initializeFragmentTauAccess(fragment, absTauAccessDir, copyFiles, monitor);
			}
		}

		// This is called only after every native library has loaded; a load failure throws before
		// modelAccess is set.
		TauModelAPI.intializeModelAccess();
		modelAccess = TauModelAPI.getModelAccess();
			
		monitor.done();
	}


	/**
	 * Constructor without arguments
	 */
	public TauAccessPlugin() {
		// do nothing
	}

	/**
	 * Get default instance
	 * @return
	 */
	public static TauAccessPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Path to TAU access directory
	 */
	public static IPath getU2Location() {
		// This is the same directory initializeTauAccess copies into, but it ignores the system
		// property.
		return getDefault().getStateLocation().append(TAU_ACCESS_ENTRY);
	}

	/**
	 * Get version of TAU used for model access
	 * @return the version of TAU
	 * 
	 */
	public static String getTauVersion() {
		// The system property can override the default version.
		return System.getProperty(PLUGIN_ID + ".tau.version", //$NON-NLS-1$
				"4.3"); //$NON-NLS-1$ 
	}

	/**
	 * Get path to the Application Data directory
	 * @return path to the Application Data directory
	 */
	public static IPath getAppDataDir() {
		IPath result = new Path(System // $NON-NLS-1$
				.getProperty("user.home")); // $NON-NLS-1$
		// On Windows only, the Application Data folder under the home directory is appended.
		if (System.getProperty("os.name").startsWith("Windows")) { // $NON-NLS-1$
			result = result.append("Application Data"); // $NON-NLS-1$
		}
		return result;
	}

	/**
	 * Path to the user directory under the TAU store
	 */
	private static IPath u2UserLocation;

	/**
	 * The user directory under the TAU store
	 * @return the user directory under the TAU store
	 */
	public static IPath getU2UserLocation() {
		// The path is built on first use and then cached, so later changes to the version property
		// are not seen.
		if (u2UserLocation == null) {
			u2UserLocation = getAppDataDir().append(
					new Path(TAU_DATA_TEMPLATE)).append(getTauVersion());
		}
		return u2UserLocation;
	}

	/**
	 * Get TAU user addins directory
	 * @return user addins TAU directory
	 */
	public static IPath getU2UserAddinsLocation() {
		return getU2UserLocation().append("addins"); //$NON-NLS-1$
	}

	/**
	 * Relative path of the TAU data store under the Application Data directory
	 */
	private static final String TAU_DATA_TEMPLATE = "IBM/Rational/Tau"; //$NON-NLS-1$
}
