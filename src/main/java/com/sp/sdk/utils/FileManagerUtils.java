/*
 * Reads, writes and deletes files by path, mostly under BASE_FILE_PATH on external storage, and
 * formats byte counts for display. All text is read and written as UTF-8.
 */
package com.sp.sdk.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** 外部存储文件读写 */
public class FileManagerUtils {
	/** SDK文件目录 */
	public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spsdk";

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/** 读取UTF-8文本, 出错返回"" */
	public static String readFile(String path) {
		// Returns "" both for a missing or unreadable file and for an empty one, so callers cannot
		// tell these cases apart.
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** 写入UTF-8文本, 自动创建父目录 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// FileOutputStream truncates an existing file, so content replaces it. A parent directory
		// that could not be created shows up here as false.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 文件大小格式化: 512 B, 1.5 KB, 2.3 MB, 1.0 GB */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		// Each tier divides by its own unit: 1536 gives "1.5 KB", while 1023 stays "1023 B".
		// Locale.US keeps a dot as the decimal sign.
		if (size < kb) {
			return size + " B";
		} else if (size < mb) {
			return String.format(Locale.US, "%.1f KB", (double) size / kb);
		} else if (size < gb) {
			return String.format(Locale.US, "%.1f MB", (double) size / mb);
		}
		return String.format(Locale.US, "%.1f GB", (double) size / gb);
	}
}
