/*
 * Static helpers for files on disk: appending text lines, size and existence checks, creating and
 * deleting files and directories, and zipping a file or folder tree. The write, zip, delete and
 * clear helpers each have an IfPermitted form that checks write-storage permission through
 * Permissions when its flag is true, and a plain form that passes false. Empty path arguments are
 * only logged through LogWriter and processing goes on. The write methods are static synchronized
 * and so share one lock on the class.
 */
package net.zaltatro.app.io;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.StringUtil;

/**
 * 存放系统文件处理工具类，包括文件的读写方法等处理方法。
 */
public class FileUtils {

	/**
	 * 文件写入某一行数据
	 */
	public static synchronized void writeToFile(File file, String data) {
		// Both methods lock FileUtils.class, so this nested call re-enters the same lock; no
		// permission check is made.
		writeToFileIfPermitted(file, data, false);
	}

	/**
	 * 写入数据到文件。
	 *
	 * @param file 文件对象
	 * @param data 写入的内容（文本数据）
	 * @param isHasPerssion 为true时先检查写存储权限
	 */
	public static synchronized void writeToFileIfPermitted(File file, String data, boolean isHasPerssion) {
		if (file == null) {
			LogWriter.getInstance().errorWithTag("File", "write to file, file is empty");
			return;
		}

		if (isHasPerssion && !Permissions.hasWriteExternalStorage()) {
			LogWriter.getInstance().errorWithTag("File", "it has write storage permission ?");
			return;
		}

		boolean isMkdirsSuccess = false;
		if (!file.exists()) {
			// 若父目录不存在，先创建其父目录
			if (!file.getParentFile().exists()) {
				isMkdirsSuccess = file.getParentFile().mkdirs();
			}
			// 若待创建的文件夹创建成功，创建文件
			try {
				Thread.sleep(100);
				// createNewFile runs only when a missing parent was just created; otherwise the
				// FileOutputStream opened below creates the file itself.
				if (isMkdirsSuccess) {
					file.createNewFile();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		BufferedOutputStream bos = null;
		try {
			// The stream opens in append mode, so each call adds the data plus one "\n" at the
			// end, encoded with the platform default charset.
			bos = new BufferedOutputStream(new FileOutputStream(file, true));
			bos.write(data.getBytes());
			bos.write("\n".getBytes()); // write a enter key
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写文件到指定流中。
	 *
	 * @param os 文件输出流
	 * @param data 写入的内容（文本数据）
	 */
	public static synchronized void writeToStream(OutputStream os, String data) {
		if (os == null) {
			LogWriter.getInstance().errorWithTag("File", "OutputStream is empty");
			return;
		}
		try {
			// The caller's stream is written to but neither flushed nor closed here.
			os.write(data.getBytes());
			os.write("\n".getBytes()); // write a enter key
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断指定的文件存不存在
	 *
	 * @param dir 指定的文件路径
	 * @param filename 指定文件名
	 * @return true->文件存在 false->文件不存在
	 */
	public static boolean fileExists(String dir, String filename) {
		// An empty name is only logged and the check still runs; the other path checks below
		// follow the same log-and-continue pattern.
		if (TextUtils.isEmpty(filename)) {
			LogWriter.getInstance().errorWithTag("File", "is file exist, filename is empty");
		}
		return new File(dir, filename).exists();
	}

	/**
	 * 判断文件是否过大(不小于1M)
	 */
	public static boolean isLargeFile(File file) {
		if (file.exists()) {
			// The threshold is 1024 * 1024 = 1,048,576 bytes, inclusive; a missing file counts as
			// not large.
			return file.length() >= 1024 * 1024;
		}
		return false;
	}

	/**
	 * 判断文件是否为空
	 */
	public static boolean isEmptyFile(File file) {
		return !file.exists() || (file.length() == 0);
	}

	/**
	 * 创建目录
	 *
	 * @param path 目录的绝对路径，如：/system/dir
	 * @return 若目录已经存在或创建成功，返回true，否则返回false
	 */
	public static boolean createDir(String path) {
		if (TextUtils.isEmpty(path)) {
			LogWriter.getInstance().errorWithTag("File", "create dir, path is empty");
		}
		File dir = new File(path);
		if (dir.exists()) {
			return true;
		}
		// Reached only when the directory is missing, so the result is that of mkdirs.
		return !dir.exists() && dir.mkdirs();
	}

	/**
	 * 创建文件
	 *
	 * @param path 文件的绝对路径，如：/system/dir/test.txt
	 * @return 若文件已经存在或创建成功，返回true，否则返回false
	 */
	public static boolean createFile(String path) {
		if (TextUtils.isEmpty(path)) {
			LogWriter.getInstance().errorWithTag("File", "create file, file path is empty");
		}
		File dest = new File(path);
		boolean result = false;
		if (dest.exists()) {
			result = true;
		} else {
			File parent = dest.getParentFile();
			// Missing parents are created first; result stays false if the file appeared meanwhile
			// or createNewFile throws.
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				result = dest.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 判断目录内容是否为空
	 */
	public static boolean isEmptyDir(String dirPath) {
		if (TextUtils.isEmpty(dirPath)) {
			LogWriter.getInstance().errorWithTag("File", "is dir file empty, dir path is empty");
		}
		boolean isEmpty = true;
		File dir = new File(dirPath);
		if (dir.exists()) {
			String[] files = dir.list();
			// list() returns null for a path that is not a readable directory, so a regular file
			// also counts as empty.
			isEmpty = (files == null || files.length == 0);
		}
		return isEmpty;
	}

	/**
	 * 得到指定文件的长度，并取保留2位小数
	 *
	 * @param path 文件的路径(绝对路径+文件名)
	 * @return 文件长度的字符串，长度大于1G为"G"，大于1M为"M"，大于1K为"K"
	 */
	public static String getFileSizeText(String path) {
		if (TextUtils.isEmpty(path)) {
			LogWriter.getInstance().errorWithTag("File", "file length, file path is empty");
		}
		File targetFile = new File(path);
		if (!targetFile.exists()) {
			return "";
		} else {
			String returnSize;
			long size = targetFile.length();
			// Thresholds are strict, so exactly 1024 bytes gives "1024 B". Integer division
			// truncates before the last step: 1,500,000 bytes becomes 1464, then 1464 / 1024.0 =
			// 1.4296875, about "1.43 M" with the "0.00" pattern.
			if (size > 1024 * 1024 * 1024) {
				double gSize = size / 1024 / 1024 / 1024.0;
				returnSize = StringUtil.formatDecimal("0.00", gSize) + " G";
			} else if (size > 1024 * 1024) {
				double mSize = size / 1024 / 1024.0;
				returnSize = StringUtil.formatDecimal("0.00", mSize) + " M";
			} else if (size > 1024) {
				double kSize = size / 1024.0;
				returnSize = StringUtil.formatDecimal("0.00", kSize) + " K";
			} else {
				returnSize = size + " B";
			}
			return returnSize;
		}
	}

	/**
	 * 压缩文件
	 *
	 * @param srcFile 需要压缩的文件
	 * @param zipFilePath 压缩后的文件路径(包含文件名，如：/aa/aaa.txt)
	 * @param comment 压缩文件的注释
	 * @return 压缩后的文件
	 */
	public static File zipFile(String srcFile, String zipFilePath, String comment) throws IOException {
		return zipFileIfPermitted(srcFile, zipFilePath, comment, false);
	}

	/**
	 * 压缩文件
	 *
	 * @param srcFile 需要压缩的文件
	 * @param zipFilePath 压缩后的文件路径(包含文件名)
	 * @param comment 压缩文件的注释
	 * @param isHasPermission 为true时先检查写存储权限
	 * @return 压缩后的文件
	 */
	public static File zipFileIfPermitted(String srcFile, String zipFilePath, String comment, boolean isHasPermission) throws IOException {
		if (TextUtils.isEmpty(zipFilePath)) {
			LogWriter.getInstance().errorWithTag("File", "zip file, zip path is empty");
		}

		if (isHasPermission && !Permissions.hasWriteExternalStorage()) {
			LogWriter.getInstance().error("it has write storage permission ?");
			return null;
		}

		// The archive directory is prefixed exactly as returned; no separator is inserted between
		// it and the name.
		if (!zipFilePath.contains(File.separator)) { // 不包含路径，拼上
			// A name without a separator is placed in the archive directory; a path containing one
			// is used as given.
			zipFilePath = AppUtil.getArchiveDir() + zipFilePath;
		}
		File zipFile = new File(zipFilePath);
		if (!zipFile.getParentFile().exists()) {
			zipFile.getParentFile().mkdirs();
		}
		// The stream opened below is not in append mode, so this empty file, or any existing
		// archive, is overwritten.
		if (!zipFile.exists()) {
			zipFile.createNewFile();
		}

		// zip输出流，带缓冲，覆盖写入
		ZipOutputStream zip_out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath, false)));
		try {
			File file = new File(srcFile);
			addToZip(file, zip_out);
			// The comment is set after all entries; close in the finally block ends the archive
			// even when adding fails, and the IOException still propagates.
			zip_out.setComment(comment);
		} finally {
			zip_out.close();
		}

		return new File(zipFilePath);
	}

	/**
	 * 添加文件或文件夹到指定压缩文件输出流中进行压缩。
	 *
	 * @param file 需要添加到指定压缩文件输出流中进行压缩的文件
	 * @param zip_out 指定压缩文件输出流
	 */
	private static void addToZip(File file, ZipOutputStream zip_out) throws IOException {
		addToZip(file, zip_out, null);
	}

	private static void addToZip(File file, ZipOutputStream zip_out, String parentPath) throws IOException {
		if (file == null)
			return;

		// The entry name is the path below the top-level source, so files with the same name in
		// different subfolders stay distinct.
		String tempFilePath = (parentPath == null ? "" : parentPath) + file.getName();

		if (file.isDirectory()) { // 如果是文件夹
			for (File f : file.listFiles()) {
				// The top folder's own name is dropped: zipping "logs" holding "a.txt" and
				// "sub/b.txt" gives entries "a.txt" and "sub/b.txt", since direct children get
				// parentPath "" and deeper ones get their folder path plus "/".
				addToZip(f, zip_out, parentPath == null ? "" : tempFilePath + "/");
			}
		} else {
			// 1 MB读取缓冲
			final int SIZE_INPUT = 1024 * 1024;
			BufferedInputStream buffer_input = new BufferedInputStream(new FileInputStream(file));
			try {
				zip_out.putNextEntry(new ZipEntry(tempFilePath));
				byte[] byteData = new byte[SIZE_INPUT];
				int size;
				// Each round writes only the bytes actually read; read returns -1 at end of file.
				while ((size = buffer_input.read(byteData)) != -1) {
					zip_out.write(byteData, 0, size);
				}
			} finally {
				buffer_input.close();
			}
			// If reading throws, the entry is left open and the exception reaches
			// zipFileIfPermitted.
			zip_out.flush();
			zip_out.closeEntry();
		}
	}

	/**
	 * 删除指定文件
	 *
	 * @param fileName 需要删除的文件路径
	 */
	public static void deleteFile(String fileName) {
		deleteFileIfPermitted(fileName, false);
	}

	/**
	 * 删除指定文件
	 *
	 * @param fileName 需要删除的文件路径
	 * @param isHasPermission 为true时先检查写存储权限
	 */
	public static void deleteFileIfPermitted(String fileName, boolean isHasPermission) {
		if (TextUtils.isEmpty(fileName)) {
			LogWriter.getInstance().errorWithTag("File", "delete file, path is null");
		}

		if (isHasPermission && !Permissions.hasWriteExternalStorage()) {
			LogWriter.getInstance().error("it has write storage permission ?");
			return;
		}

		File file = new File(fileName);
		if (file.exists()) {
			if (file.isDirectory()) { // 如果是文件夹
				File[] files = file.listFiles();
				// 无法列出子文件时直接删除
				if (files == null) {
					// When the children cannot be listed, one delete is attempted; File.delete
					// fails on a non-empty directory.
					file.delete();
					return;
				}
				for (File f : files) {
					// Children go through deleteFile, which passes false, so permission is checked
					// only for the top path; the directory is deleted after its contents.
					deleteFile(f.getAbsolutePath());
				}
				file.delete();
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 清空指定目录中文件
	 *
	 * @param fileName 需要清空文件的路径
	 */
	public static void clearDir(String fileName) {
		clearDirIfPermitted(fileName, false);
	}

	/**
	 * 清空指定目录中文件
	 *
	 * @param fileName 需要清空文件的路径
	 * @param isHasPermission 为true时先检查写存储权限
	 */
	public static void clearDirIfPermitted(String fileName, boolean isHasPermission) {
		if (TextUtils.isEmpty(fileName)) {
			LogWriter.getInstance().errorWithTag("File", "delete file, path is null");
		}

		if (isHasPermission && !Permissions.hasWriteExternalStorage()) {
			LogWriter.getInstance().error("it has write storage permission ?");
			return;
		}

		File file = new File(fileName);
		if (file.exists()) {
			if (file.isDirectory()) { // 如果是文件夹
				File[] files = file.listFiles();
				// 无法列出子文件
				if (files == null) {
					return;
				}
				// Only the contents are removed; the directory itself stays, and a path that is a
				// plain file is left untouched.
				for (File f : files) {
					deleteFile(f.getAbsolutePath());
				}
			}
		}
	}
}
