package com.allanor.nettrmp.android.util;

import java.io.File;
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
	 * Moves a file, replacing any file at the target, creating the target's folder when missing.
	 */
	public static void moveFile(String from, String to) {
		File target = new File(to);
		target.getParentFile().mkdirs();
		target.delete();
		new File(from).renameTo(target);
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
