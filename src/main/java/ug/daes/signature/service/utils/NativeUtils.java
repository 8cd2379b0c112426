package ug.daes.signature.service.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The Class NativeUtils.
 */
public class NativeUtils {

	/** The Constant TEMP_32_DIR_NAME. */
	private static final String TEMP_32_DIR_NAME = "SignatureService32Dir";

	/** The Constant TEMP_64_DIR_NAME. */
	private static final String TEMP_64_DIR_NAME = "SignatureService64Dir";

	private static final String LIB_32_CONFIG_FILE = "dllConfig_32.conf";

	private static final String LIB_64_CONFIG_FILE = "dllConfig_64.conf";

	private static Properties prop = null;

	/** The keys of the config file, sorted: the order in which the libraries load. */
	private static List<Integer> sortedKeys = null;

	/** The dll file paths map. */
	private static Map<String, String> filePathsMap = null;

	/** The dir path file. */
	private static File dirPathFile = null;

	/**
	 * Instantiates a new native utils.
	 */
	private NativeUtils() {

	}

	/**
	 * Extract libs.
	 *
	 * @param confFileName the conf file name
	 * @param tempDirName  the temp dir name
	 * @throws SignatureServiceException the signature service exception
	 */
	private static void extractLibs(String confFileName, String tempDirName) throws SignatureServiceException {
		setSortedKeys(confFileName);
		dirPathFile = null;
		filePathsMap = new HashMap<String, String>();
		if (null != sortedKeys && !sortedKeys.isEmpty()) {
			File myfolder = new File(System.getProperty("java.io.tmpdir") + File.separator + "PKIService");
			if (myfolder.exists()) {
				deleteDir(myfolder);
			}
			if (!myfolder.exists()) {
				myfolder.mkdir();
			}
			dirPathFile = new File(myfolder + File.separator + tempDirName + new Date().getTime());
			dirPathFile.mkdir();
			for (Integer key : sortedKeys) {
				String resourcePath = prop.getProperty(key.toString());
				String[] parts = resourcePath.split("/");
				String filename = parts.length > 1 ? parts[parts.length - 1] : null;
				String prefix = "";
				String suffix = null;
				if (filename != null) {
					parts = filename.split("\\.", 2);
					prefix = parts[0];
					suffix = parts.length > 1 ? "." + parts[parts.length - 1] : null;
				}
				// Check if the filename is okay
				if (filename == null || prefix.length() < 3) {
					throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
				}
				File dllFile = new File(dirPathFile.getAbsolutePath() + File.separator + prefix + suffix);
				filePathsMap.put(key.toString(), dllFile.getAbsolutePath());
				// Prepare buffer for data copying
				byte[] buffer = new byte[1024];
				int readBytes;
				// Open and check input stream
				InputStream is = NativeUtils.class.getResourceAsStream(resourcePath);
				if (is == null) {
					throw new SignatureServiceException("File " + resourcePath + " was not found inside JAR.");
				}
				// Open output stream and copy data between source file in JAR and the temporary
				// file
				OutputStream os = null;
				try {
					os = new FileOutputStream(dllFile);
					while ((readBytes = is.read(buffer)) != -1) {
						os.write(buffer, 0, readBytes);
					}
				} catch (Exception e) {
					throw new SignatureServiceException(e);
				} finally {
					try {
						if (null != os)
							os.close();
						if (null != is)
							is.close();
					} catch (Exception e) {
						throw new SignatureServiceException(e); // NOSONAR careless exception
					}
				}
			}
		} else {
			throw new SignatureServiceException("No Libs to load");
		}
	}

	/**
	 * Load library from jar.
	 *
	 * @throws SignatureServiceException the signature service exception
	 */
	public static void loadLibraryFromJar() throws SignatureServiceException {
		boolean loaded = false;
		try {
			extractLibs(LIB_64_CONFIG_FILE, TEMP_64_DIR_NAME);
			loaded = loadLibrary();
		} catch (SignatureServiceException e) {
			System.err.println("Error extracting 64 Bit Library : " + e.getMessage());
		}
		if (loaded) {
			System.out.println("64 Bit Library lodaed");
		} else {
			if (null != dirPathFile)
				deleteDir(dirPathFile);
			extractLibs(LIB_32_CONFIG_FILE, TEMP_32_DIR_NAME);
			loaded = loadLibrary();
			if (loaded) {
				System.out.println("32 Bit Library lodaed");
			} else {
				deleteDir(dirPathFile);
				throw new SignatureServiceException("Library Loading failed");
			}
		}
	}

	/**
	 * Delete dir.
	 *
	 * @param file the file
	 */
	private static void deleteDir(File file) {
		File[] contents = file.listFiles();
		if (contents != null) {
			for (File f : contents) {
				deleteDir(f);
			}

		}
		file.delete();

	}

	/**
	 * Load library.
	 */
	private static boolean loadLibrary() {
		String filePath = null;
		try {
			for (int i = 0; i < filePathsMap.size(); i++) {
				filePath = filePathsMap.get(sortedKeys.get(i).toString());
				if (null != filePath) {
					System.load(filePath);
				}
			}
			return true;
		} catch (UnsatisfiedLinkError | Exception e) {
			System.err.println("Error loading library : " + filePath + " : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Sets the sorted keys.
	 *
	 * @param confFileName the conf file name
	 */
	private static void setSortedKeys(String confFileName) {
		InputStream input = null;
		sortedKeys = null;
		prop = null;
		try {
			input = NativeUtils.class.getClassLoader().getResourceAsStream(confFileName);
			if (input == null) {
				return;
			}
			prop = new Properties();
			prop.load(input);
			Enumeration<Object> setsEnum = prop.keys();
			if (null != setsEnum && setsEnum.hasMoreElements()) {
				sortedKeys = new ArrayList<Integer>();
				while (setsEnum.hasMoreElements()) {
					String key = (String) setsEnum.nextElement();
					sortedKeys.add(Integer.parseInt(key));
				}
				Collections.sort(sortedKeys);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Read file content from path.
	 *
	 * @param path the path
	 * @return the string
	 * @throws SignatureServiceException the signature service exception
	 * @throws IOException               Signals that an I/O exception has occurred.
	 */
	public static String readFileContentFromPath(String path) throws SignatureServiceException, IOException {
		if (path == null || path.isEmpty())
			throw new SignatureServiceException("File path is not null or path is Empty"); // NOSONAR careless exception
		InputStream in = new FileInputStream(path);
		byte[] content = new byte[in.available()];
		in.read(content);
		String contentStr = new String(content);
		in.close();
		return contentStr;
	}
}
