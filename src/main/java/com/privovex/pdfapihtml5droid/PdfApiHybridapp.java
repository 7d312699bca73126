/*
 * Page scripts call this bridge to save Base64-encoded data, such as rendered images or PDFs, as
 * files under the external storage root in a folder they name. Both save methods build the path,
 * check with isInsideDirectory that it stays under that root, create the folders, decode and
 * write. Any failure is printed and swallowed, so the page gets no result either way.
 */
package com.privovex.pdfapihtml5droid;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfApiHybridapp {

	Context mContext;

	/**
	 * Instantiate the interface and set the context
	 * 
	 * @param c
	 *            the context
	 */
	PdfApiHybridapp(Context c) {
		mContext = c;
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test; the trailing separator
	 * keeps /storage/emulated/0 from matching /storage/emulated/01/a.png.
	 */
	private static boolean isInsideDirectory(File base, File file)
			throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	// Decode base64 image data and write it to external storage
	@JavascriptInterface
	public void convertToImage(String b64str, String folderName, String fileName) {
		// folderName and fileName are joined as given, so a folder of "../x" yields a path whose
		// canonical form leaves the root, and the method returns without writing.
		String imagePath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + folderName + "/" + fileName;
		try {
			File file = new File(imagePath);
			if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
				return;
			}
			file.getParentFile().mkdirs();
			byte[] imageAsBytes = Base64.decode(b64str, Base64.DEFAULT);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(imageAsBytes);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Decode base64 PDF data and write it to external storage as .pdf
	@JavascriptInterface
	public void convertPdf(String data, String folderName, String fileName) {
		// fileName gets .pdf appended: folder Docs and name report give <root>/Docs/report.pdf,
		// and an existing file there is overwritten.
		String pdfPath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + folderName + "/" + fileName + ".pdf";
		try {
			File file = new File(pdfPath);
			if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
				return;
			}
			file.getParentFile().mkdirs();
			byte[] pdfAsBytes = Base64.decode(data, Base64.DEFAULT);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(pdfAsBytes);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
