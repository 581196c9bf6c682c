/*
 * Static helpers for local files and directories, taking either a File or a path string that the
 * String overloads wrap in a File and pass on. Reads, writes and copies catch IOException, log it,
 * and report the outcome through their return value (null, false or an empty array) instead of
 * throwing. Directory work walks listFiles recursively, so each level is handled before its
 * parent.
 */
package org.sybero.webwind.helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHelper {
	private static final Logger logger = LoggerFactory.getLogger(FileHelper.class);
	private static final String LINE_SEPARATOR = "\r\n";
	
	public static boolean isExist(String file) {
		File f = new File(file);
		// Holds for directories as well as plain files.
		return f != null && f.exists();
	}
	
	/**
	 * With recursive false, only files directly inside the directory are counted. A null or missing
	 * file gives 0.
	 */
	public static long getTotalSize(File file, boolean recursive) {
		if (file == null || (!file.exists())) {
			return 0;
		}
		long totalSize = 0;
		if (file.isFile()) {
			totalSize = file.length();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null for a directory that cannot be read, so such a directory adds
			// 0.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					totalSize += files[i].length();
				} else if (files[i].isDirectory() && recursive) {
					// Example: a directory holding a.txt (10 bytes) and sub/b.txt (5 bytes) totals
					// 15 when recursive and 10 when not.
					totalSize += getTotalSize(files[i], true);
				}
			}
		}
		return totalSize;
	}
	
	public static long getTotalSize(String path, boolean recursive) {
		File file = new File(path);
		return getTotalSize(file, recursive);
	}
	
	public static long getTotalSize(String path) {
		return getTotalSize(path, true);
	}
	
	public static void delete(File file) {
		if (file == null || (!file.exists())) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				delete(files[i]);
			}
			// Children go first because a non-empty directory cannot be removed; delete results
			// are not checked, so a failure leaves files behind without notice.
			file.delete();
		}
	}
	
	public static void delete(String file) {
		File f = new File(file);
		delete(f);
	}
	
	public static StringBuffer read(String file) {
		return read(file, LINE_SEPARATOR);
	}
	
	public static void mkdir(String dirs) {
		File file = new File(dirs);
		file.mkdirs();
	}
	
	/**
	 * Every line, the last included, gets lineSeparator appended, so a file "a\nb" read with the
	 * default gives "a\r\nb\r\n". Bytes are decoded with the platform default charset; an empty
	 * file gives an empty buffer, any IOException gives null.
	 */
	public static StringBuffer read(String file, String lineSeparator) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = null;
			do {
				line = br.readLine();
				if (line != null) {
					sb.append(line);
					sb.append(lineSeparator);
				}
			} while (line != null);
		} catch (IOException ioe) {
			logger.warn("read(" + file + "," + lineSeparator + "):IOException-->" + ioe.getMessage());
			sb = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				logger.warn("close(" + file + "):IOException-->" + ioe.getMessage());
			}
		}
		return sb;
	}
	
	/**
	 * Returns the bytes read before any failure, so an unopenable file yields an empty array just
	 * like an empty file does.
	 */
	public static byte[] read_file(File file) {
		FileInputStream inputFileStream = null;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			inputFileStream = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int bytesRead;
			do {
				bytesRead = inputFileStream.read(buf);
				// A zero-length read writes nothing; only -1 ends the loop.
				if (bytesRead > 0) {
					content.write(buf, 0, bytesRead);
				}
			} while (bytesRead != -1);
		} catch (FileNotFoundException e) {
			logger.warn("ReadFile=" + file.getAbsolutePath() + " FileNotFoundException.", e);
		} catch (IOException e) {
			logger.warn("ReadFile=" + file.getAbsolutePath() + " IOException.", e);
		} finally {
			try {
				if (inputFileStream != null) {
					inputFileStream.close();
				}
			} catch (IOException e) {
				logger.warn("ReadFile=" + file.getAbsolutePath() + " IOException.", e);
			}
		}
		return content.toByteArray();
	}
	
	/**
	 * Overwrites the file using the platform default charset, creating missing parent directories
	 * first; returns true once write and flush succeed, even if the later close fails.
	 */
	public static boolean write(String file, String content) {
		BufferedWriter writer = null;
		try {
			File f = new File(file);
			// A bare name such as "x.txt" has no parent, so nothing is created and the working
			// directory is used.
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			writer.write(content);
			writer.flush();
			return true;
		} catch (IOException ioe) {
			logger.error("write(" + file + "):IOException-->" + ioe.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ioe) {
					logger.error("close(" + file + "):IOException-->" + ioe.getMessage());
				}
			}
		}
		return false;
	}
	
	/**
	 * Same as getExtendName(fileName, null).
	 */
	public static String getExtendName(String fileName) {
		return getExtendName(fileName, null);
	}
	
	/**
	 * Splits on every dot and returns the last piece: "a.tar.gz" gives "gz", ".bashrc" gives
	 * "bashrc", while "readme" and "a." give defaultValue because split drops trailing empty
	 * strings. A null name returns null whatever the default.
	 */
	public static String getExtendName(String fileName, String defaultValue) {
		if (fileName == null) {
			return null;
		}
		String[] names = fileName.split("\\.");
		if (names != null && names.length > 1) {
			return names[names.length - 1];
		} else {
			return defaultValue;
		}
	}
	
	public static boolean copyFile(String source, String dist) {
		
		InputStream sourceFileStream = null;
		FileOutputStream distFileStream = null;
		try {
			File sourceFile = new File(source);
			File distFile = new File(dist);
			if (distFile.getParentFile() != null && !distFile.getParentFile().exists()) {
				distFile.getParentFile().mkdirs();
			}
			// An existing destination is kept here and then truncated when the output stream
			// opens.
			distFile.createNewFile();
			byte[] buff = null;
			distFileStream = new FileOutputStream(distFile);
			// The whole source is read into one array sized from its length, so the copy holds the
			// file in memory; if fewer bytes arrive, readFully throws EOFException and the method
			// returns false.
			buff = new byte[(int) sourceFile.length()];
			sourceFileStream = new FileInputStream(sourceFile);
			new DataInputStream(sourceFileStream).readFully(buff);
			distFileStream.write(buff);
			return true;
		} catch (IOException ioe) {
			logger.error("copyFile(" + source + "," + dist + "):" + ioe.getMessage());
		} finally {
			try {
				if (sourceFileStream != null) {
					sourceFileStream.close();
				}
				if (distFileStream != null) {
					distFileStream.close();
				}
			} catch (IOException ioe) {
				logger.error("copyFile(" + source + "," + dist + "):" + ioe.getMessage());
			}
		}
		return false;
	}
}
