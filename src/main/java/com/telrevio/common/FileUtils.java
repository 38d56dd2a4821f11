/*
 * Helpers for files under the external storage root: deleting a file by relative path, turning a
 * string into an in-memory stream, and copying a stream into a file whose folders are created
 * first.
 */
package com.telrevio.common;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the external storage; paths are relative to its root.
 */
public class FileUtils {

	public static boolean deleteFile(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// False both when the file is absent and when deletion fails; exists() short-circuits, so
		// delete() runs only on an existing file.
		return file.exists() && file.delete();
	}

	public static InputStream StringTOInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	/** Writes the stream to dir/fileName; null when it could not be written. */
	public static File write2SDFromInput(String dir, String fileName, InputStream input) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// The mkdirs result is ignored; if the folder cannot be made, opening the output stream
		// throws and the method returns null.
		folder.mkdirs();
		File file = new File(folder, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				// The input is closed here on success and failure alike, so callers must not read
				// it after this call.
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
