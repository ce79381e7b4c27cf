/*
 * Gzip helpers turn an input stream into compressed bytes and back, and instances wrap one zip
 * archive by file name and extract its entries under a root folder. Extraction either streams the
 * file through a ZipInputStream or reads it through a ZipFile that open() creates on demand and
 * close() releases. When open() has been called, unzipZipFileTo and unzipFileTo reuse that ZipFile
 * and leave it open; otherwise each opens and closes its own. All three extraction methods pass
 * each entry name through entryPath, which throws for names that resolve outside the root. The
 * static iArch holds one shared instance, set by create and cleared by destroy.
 */
package net.pritenia.adaptation.ccal;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.pritenia.adaptation.elements.MHUtils;

public class MHArchive {

	public static boolean isGZipped(byte[] data) {
		// Requires the two gzip magic bytes and at least 10 bytes, the length of a gzip header;
		// null or shorter arrays give false.
		if (data != null && data.length >= 10 && data[0] == (byte)0x1F && data[1] == (byte)0x8B) {
			return true;
		}
		return false;
	}

	public static byte[] unGZip(byte[] data) throws Exception {
		ByteArrayInputStream zippedIn = new ByteArrayInputStream(data);
		GZIPInputStream zin = new GZIPInputStream(zippedIn);
		ByteArrayOutputStream plainOut = new ByteArrayOutputStream(MHUtils.MHStream.COPY_BUFFER_SIZE);
		MHUtils.MHStream.copy(zin, plainOut);
		byte[] plain = plainOut.toByteArray();
		zippedIn.close();
		plainOut.close();
		zin.close();
		return plain;
	}

	/**
	 * Reads in to its end without closing it, so the caller closes it.
	 */
	public static byte[] GZip(InputStream in) throws Exception {
		ByteArrayOutputStream zipOut = new ByteArrayOutputStream(MHUtils.MHStream.COPY_BUFFER_SIZE);
  		GZIPOutputStream zout = new GZIPOutputStream(zipOut);
  		MHUtils.MHStream.copy(in, zout);
  		// Closing the gzip stream writes its trailer; taking the bytes before this would give an
  		// incomplete gzip stream.
  		zout.close();
  		zipOut.flush();
  		byte[] zipped = zipOut.toByteArray();
  		zipOut.close();
  		return zipped;
	}

	public static MHArchive iArch = null;

	String iFileName = null;

	public static void create(String aFileName) {
		iArch = new MHArchive(aFileName);
	}

	public static void destroy() {
		if (iArch != null) {
			iArch.close();
			iArch = null;
		}
	}

	public MHArchive(String aFileName) {
		iFileName = aFileName;
	}

	ZipFile iZf = null;

	/**
	 * Calling again while already open is a no-op.
	 */
	public void open() throws Exception {
		if (iZf == null) {
			iZf = new ZipFile(iFileName);
		}
	}

	/**
	 * Close errors are swallowed and iZf is cleared either way, so open() can open the archive
	 * again.
	 */
	public void close() {
		if (iZf != null) {
			try {
				iZf.close();
			} catch (Exception e) {
			} finally {
				iZf = null;
			}
		}
	}

	/**
	 * aExcept is a name prefix: entries whose names start with it are skipped, and it must not be
	 * null.
	 */
	public void unzipStreamTo(InputStream aIn, String aRoot, String aExcept) throws IOException {
		FileOutputStream fo = null;
		ZipInputStream zis = null;
		ZipEntry ze;
		try {
			zis = new ZipInputStream(new BufferedInputStream(aIn));
			// From here the finally block closes zis, which also closes the wrapped aIn, instead
			// of closing aIn a second time.
			aIn = null;
			while ((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();

				if (!name.startsWith(aExcept)) {
					String sFullName = entryPath(aRoot, name);
					if (ze.isDirectory()) {
						File d = new File(sFullName);

						if (!d.exists() && !d.mkdirs()) {
							throw new IOException(String.format("could not create %s", sFullName));
						}
					} else {
						// No parent folders are made here, so a file entry's folder must already
						// exist or come earlier as a directory entry.
						fo = new FileOutputStream(sFullName);
  						MHUtils.MHStream.copy(zis, fo);
  						fo.flush();
  						// fo is cleared before closing so the finally block does not close it
  						// again.
  						FileOutputStream o = fo;
  						fo = null;
  						o.close();
					}
				}
  				zis.closeEntry();
			}
		} finally {
  			try {
  				if (aIn != null) {
					aIn.close();
  				} else {
  					zis.close();
  				}
				if (fo != null) fo.close();
  			} catch (Exception e) {}
		}
	}

	public void unzipStreamTo(String aRoot, String aExcept) throws IOException {
		FileInputStream in = new FileInputStream(iFileName);
		unzipStreamTo(in, aRoot, aExcept);
	}

	public void unzipZipFileTo(String aRoot, String aExcept) throws IOException {
		ZipFile zip = iZf != null ? iZf : new ZipFile(iFileName);
		ZipEntry ze = null;
		try {
			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {
				ze = e.nextElement();
				String name = ze.getName();
				if (!name.startsWith(aExcept)) {
					String sFullName = entryPath(aRoot, name);
					unzipEntryTo(zip, ze, sFullName);
				}
			}
		} finally {
			try {
				// Only a ZipFile opened by this call is closed; one from open() stays open.
				if (iZf == null) zip.close();
			} catch (Exception e) {}
		}
	}
	/***
	 * 
	 * 
	 * @param sFullFileName <path><fileName>
	 * @param aRoot
	 * @throws IOException
	 */
	public void unzipFileTo(String sFullFileName, String aRoot) throws IOException {
		ZipFile zip = iZf != null ? iZf : new ZipFile(iFileName);
		ZipEntry ze = null;
		try {
			// sFullFileName must match the entry name inside the archive exactly.
			ze = zip.getEntry(sFullFileName);
			if (ze != null) {
				String sFullName = entryPath(aRoot, ze.getName());
				unzipEntryTo(zip, ze, sFullName);
			} else {
				throw new IOException(String.format("could not found entry %s in %s", sFullFileName, iFileName));
			}
		} finally {
			try {
				if (iZf == null) zip.close();
			} catch (Exception e) {}
		}
	}


	/**
	 * The name is appended to aRoot as is, so aRoot needs a trailing separator. With one, the
	 * target must equal the root or start with root plus separator: root "/r/" and "../x" gives
	 * "/x" and throws. Without one only a plain prefix is checked: "/r" with "a.txt" gives
	 * "/ra.txt", which passes.
	 */
	private static String entryPath(String aRoot, String aName) throws IOException {
		String sFullName = aRoot + aName;
		String root = new File(aRoot).getCanonicalPath();
		String target = new File(sFullName).getCanonicalPath();
		boolean inside;
		if (aRoot.length() == 0 || aRoot.endsWith("/") || aRoot.endsWith(File.separator)) {
			String dirRoot = root.endsWith(File.separator) ? root : root + File.separator;
			inside = target.equals(root) || target.startsWith(dirRoot);
		} else {
			inside = target.startsWith(root);
		}
		if (!inside) {
			throw new IOException(String.format("entry %s is outside of %s", aName, aRoot));
		}
		return sFullName;
	}

	private void unzipEntryTo(ZipFile zip, ZipEntry ze, String sFullName) throws IOException {
		FileOutputStream out = null;
		try {
			File d = null;
			File f = null;
  			if (ze.isDirectory()) {
  				d = new File(sFullName);
  			} else {
  				f = new File(sFullName);
  				// The parent folder is the path with the file name cut off the end, e.g.
  				// "/r/a/b.txt" gives "/r/a/". An empty result is the current folder.
  				String s = sFullName.substring(0, sFullName.lastIndexOf(f.getName())); 
  				d = new File(s).getAbsoluteFile();
  			}
			// mkdirs also creates any missing folders above d.
			if (!d.exists() && !d.mkdirs()) {
				throw new IOException(String.format("could not create %s", sFullName));
			}
			if (f != null) {
				out = new FileOutputStream(f);
				InputStream in = zip.getInputStream(ze);
				MHUtils.MHStream.copy(in, out);
				in.close();
				FileOutputStream o = out;
				out = null;
				o.close();
			}
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {}
		}
	}

}
