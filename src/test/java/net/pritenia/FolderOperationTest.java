/*
 * Runs the site encryptor and decryptor entry points end to end on a small tree built in a
 * temporary folder, then reads the output files back to check them. Encrypted HTML is checked by
 * decrypting with SecurityProvider and then unGZipping through MHArchive, so each page must be
 * gzipped before it is encrypted. Binary and XML files must be copied unchanged, and
 * search/index.xml must be left out. Other tests check the message for a missing source, that a
 * wrong key yields no HTML, and exit status 1 for a wrong argument count.
 */
package net.pritenia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.pritenia.adaptation.ccal.MHArchive;
import net.pritenia.adaptation.elements.MHUtils;
import net.pritenia.drcompanion.drm.SecurityProvider;

public class FolderOperationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Used for both encryption and decryption; SecurityProviderTest shows that keys shorter than
	 * four bytes throw.
	 */
	static final String KEY = "k3y!";

	/**
	 * Returns the "site" folder; newFolder creates "research" and "site" together.
	 */
	private File site() throws Exception {
		// Under a folder whose name holds "search", which must not change what is copied.
		File src = tmp.newFolder("research", "site");
		new File(src, "sub").mkdir();
		new File(src, "search").mkdir();
		write(new File(src, "index.html"), "<html>top</html>".getBytes("UTF-8"));
		write(new File(src, "sub/page.html"), "<html>sub</html>".getBytes("UTF-8"));
		// Bytes that are not UTF-8 text, so a copy must keep them byte for byte.
		write(new File(src, "logo.png"), new byte[] {(byte)0x89, 'P', 'N', 'G', 0, 1, 2});
		// The only file expected to be skipped; sitemap.xml is also XML but must be copied.
		write(new File(src, "search/index.xml"), "<index/>".getBytes("UTF-8"));
		write(new File(src, "sitemap.xml"), "<urlset/>".getBytes("UTF-8"));
		return src;
	}

	private static void write(File f, byte[] data) throws Exception {
		Files.write(f.toPath(), data);
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void encryptorGzipsAndEncryptsHtmlCopiesOthersSkipsSearchXml() throws Exception {
		File src = site();
		// The destination also lies under "research", so its path also holds "search".
		File dest = new File(tmp.getRoot(), "research/enc");
		IHTMLEncryptor.main(new String[] {src.getPath(), dest.getPath(), KEY});

		SecurityProvider sp = new SecurityProvider();
		for (String name : new String[] {"index.html", "sub/page.html"}) {
			// Reverses the encryptor's steps in the opposite order: decrypt first, then unGZip.
			byte[] plain = MHArchive.unGZip(sp.decryptFrom(new File(dest, name).getPath(), KEY));
			assertArrayEquals(name, read(new File(src, name)), plain);
		}
		assertArrayEquals(read(new File(src, "logo.png")), read(new File(dest, "logo.png")));
		assertArrayEquals(read(new File(src, "sitemap.xml")), read(new File(dest, "sitemap.xml")));
		assertFalse(new File(dest, "search/index.xml").exists());
	}

	@Test
	public void missingSourcePrintsMessageAndCreatesNothing() throws Exception {
		File dest = new File(tmp.getRoot(), "enc");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush pushes the message into the buffer as it is printed; the finally block
		// restores System.out even if the call throws.
		System.setOut(new PrintStream(out, true));
		try {
			FolderOperation.callCopyrEncrypt(new File(tmp.getRoot(), "none").getPath(), dest.getPath(), KEY);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Source Directory does not exist."));
		// A missing source must not lead to the destination folder being created.
		assertFalse(dest.exists());
	}

	@Test
	public void decryptorGivesBackHtmlOnlyWithTheSameKey() throws Exception {
		File src = site();
		File enc = new File(tmp.getRoot(), "enc");
		File dec = new File(tmp.getRoot(), "dec");
		File wrong = new File(tmp.getRoot(), "wrong");
		IHTMLEncryptor.main(new String[] {src.getPath(), enc.getPath(), KEY});
		IHTMLDecryptor.main(new String[] {enc.getPath(), dec.getPath(), KEY});
		// A second run into its own folder with a key that differs within the first four
		// characters.
		IHTMLDecryptor.main(new String[] {enc.getPath(), wrong.getPath(), "othr"});

		for (String name : new String[] {"index.html", "sub/page.html"}) {
			assertArrayEquals(name, read(new File(src, name)), read(new File(dec, name)));
			// Only the HTML files are checked for absence; other files under "wrong" are not
			// tested.
			assertFalse(name, new File(wrong, name).exists());
		}
		// Files the encryptor only copied are copied back as they are.
		assertArrayEquals(read(new File(src, "logo.png")), read(new File(dec, "logo.png")));
	}

	@Test
	public void wrongArgumentCountExitsWithOne() throws Exception {
		// Each main runs in a separate JVM so its exit status can be read with waitFor without
		// exiting the test run.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		for (String main : new String[] {"net.pritenia.IHTMLEncryptor", "net.pritenia.IHTMLDecryptor"}) {
			// Two arguments instead of three; merging stderr into stdout lets the message check
			// cover both streams.
			Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main, "a", "b")
					.redirectErrorStream(true).start();
			// Output is read before waitFor so the child cannot block on a full pipe.
			String out = MHUtils.MHStream.stringFrom(p.getInputStream());
			assertEquals(main, 1, p.waitFor());
			assertTrue(out, out.contains("Pass valid arguments"));
		}
	}
}
