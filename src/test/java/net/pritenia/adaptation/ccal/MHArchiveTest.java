/*
 * Checks gzip compression and the three zip extraction methods of MHArchive against archives built
 * on the fly. The zip helper writes name and content pairs into a zip file in the temporary
 * folder. The tests check that an excepted prefix is left out, that a missing entry raises
 * IOException, and that an entry pointing above the root raises IOException before anything is
 * written there.
 */
package net.pritenia.adaptation.ccal;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MHArchiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gzipRoundTrip() throws Exception {
		byte[] plain = "<html>gzip me</html>".getBytes("UTF-8");
		byte[] zipped = MHArchive.GZip(new ByteArrayInputStream(plain));
		// isGZipped must tell compressed output from the plain input.
		assertTrue(MHArchive.isGZipped(zipped));
		assertFalse(MHArchive.isGZipped(plain));
		assertArrayEquals(plain, MHArchive.unGZip(zipped));
	}

	/** Entries are "name", content pairs; a name ending in "/" is a folder. */
	private File zip(String... entries) throws Exception {
		// A fixed name is enough because each test calls zip once and gets a fresh
		// TemporaryFolder.
		File f = new File(tmp.getRoot(), "test.zip");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(f));
		// Entries are read two at a time, so their count must be even.
		for (int i = 0; i < entries.length; i += 2) {
			zout.putNextEntry(new ZipEntry(entries[i]));
			zout.write(entries[i + 1].getBytes("UTF-8"));
			zout.closeEntry();
		}
		zout.close();
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void extractsAllButExceptedEntries() throws Exception {
		// Folder entries get empty content; "skip" and its file are the part to leave out.
		MHArchive arch = new MHArchive(zip("dir/", "", "dir/a.txt", "A", "skip/", "", "skip/b.txt", "B").getPath());
		String[] roots = {tmp.newFolder("byZipFile").getPath(), tmp.newFolder("byStream").getPath(), tmp.newFolder("byFile").getPath()};
		// Roots are passed with a trailing "/"; unzipFileTo below takes the entry name first and
		// then the root.
		arch.unzipZipFileTo(roots[0] + "/", "skip");
		arch.unzipStreamTo(roots[1] + "/", "skip");
		arch.unzipFileTo("dir/a.txt", roots[2] + "/");
		for (String root : roots) {
			assertEquals(root, "A", read(new File(root, "dir/a.txt")));
			// No method may create "skip", including unzipFileTo, which was only asked for
			// dir/a.txt.
			assertFalse(root, new File(root, "skip").exists());
		}
		try {
			// Asking for a name that is not in the archive must raise IOException.
			arch.unzipFileTo("dir/none.txt", roots[2] + "/");
			fail("missing entry accepted");
		} catch (IOException e) {
		}
	}

	@Test
	public void entryOutsideTheRootThrowsAndWritesNothing() throws Exception {
		// Resolved against the "root" folder, "../x" would land directly in the temporary root.
		MHArchive arch = new MHArchive(zip("../x", "X").getPath());
		File root = tmp.newFolder("root");
		try {
			arch.unzipZipFileTo(root.getPath() + "/", "skip");
			fail("entry outside the root accepted");
		} catch (IOException e) {
			// Checked only once the exception is thrown, so a partly written file would fail here.
			assertFalse(new File(tmp.getRoot(), "x").exists());
		}
	}
}
