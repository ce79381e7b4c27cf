/*
 * Encrypts the same plain bytes once from a byte array and once from a file, using two keys that
 * share only their first four characters. Both results then decrypt with still other keys that
 * share those four characters, which shows that only those bytes count. A key of three characters
 * must throw before any output file is written.
 */
package net.pritenia.drcompanion.drm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptsBytesAndFilesWithTheKeysFirstFourBytes() throws Exception {
		// Longer than 16 bytes, so the cipher must handle more than one AES block.
		byte[] plain = "plain text, longer than one AES block".getBytes("UTF-8");
		File from = tmp.newFile("from.txt");
		Files.write(from.toPath(), plain);
		File fromBytes = new File(tmp.getRoot(), "bytes.enc");
		File fromFile = new File(tmp.getRoot(), "file.enc");

		SecurityProvider sp = new SecurityProvider();
		sp.encryptFromTo(plain, fromBytes.getPath(), "abcd-first");
		sp.encryptFromTo(from.getPath(), fromFile.getPath(), "abcd-second");

		// The written file must not hold the plain bytes as they are.
		assertFalse(Arrays.equals(plain, Files.readAllBytes(fromBytes.toPath())));
		// "abcd" matches only the first four bytes of the keys used to encrypt.
		assertArrayEquals(plain, sp.decryptFrom(fromBytes.getPath(), "abcd"));
		assertArrayEquals(plain, sp.decryptFrom(fromFile.getPath(), "abcdefgh"));
	}

	@Test
	public void keyShorterThanFourBytesThrowsAndLeavesNoFile() throws Exception {
		File to = new File(tmp.getRoot(), "short.enc");
		try {
			// Three bytes are too few for the four the key needs, which shows up as
			// ArrayIndexOutOfBoundsException.
			new SecurityProvider().encryptFromTo(new byte[] {1, 2, 3}, to.getPath(), "abc");
			fail("short key accepted");
		} catch (ArrayIndexOutOfBoundsException e) {
			assertFalse(to.exists());
		}
	}
}
