package com.allanor.nettrmp.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File helpers working on plain paths.
 */
public class FileOperate {

	/**
	 * Adds every file below dir, at any depth, to files. Directories themselves are not added. A
	 * missing dir adds nothing.
	 */
	public static void getAllFile(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				getAllFile(child, files);
			} else {
				files.add(child);
			}
		}
	}

	/**
	 * Deletes everything inside the directory. With removeSelf true the directory itself goes
	 * too, with false it is left empty.
	 */
	public static void deleteDirectory(String path, boolean removeSelf) {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child.getAbsolutePath(), true);
				} else {
					child.delete();
				}
			}
		}
		if (removeSelf) {
			dir.delete();
		}
	}

	/**
	 * Deletes a single file; a missing file or a directory is left alone.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	public static boolean existFile(String path) {
		return new File(path).exists();
	}

	/**
	 * Moves a file, replacing any file at the target. A rename is tried first; when that fails
	 * (for example across file systems), the file is copied and the source deleted.
	 */
	public static boolean moveFile(String from, String to) {
		File source = new File(from);
		if (!source.isFile()) {
			return false;
		}
		File target = new File(to);
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		if (target.exists()) {
			target.delete();
		}
		if (source.renameTo(target)) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[1024 * 8];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		source.delete();
		return true;
	}

	/**
	 * Creates the directory with any missing parents.
	 */
	public static void creatDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
