/*
 * Covers MHUtils: a cancellable thread-control flag, an integer bit flag whose reads drop the top
 * eight bits, and UTF-8 stream helpers.
 */
package net.pritenia.adaptation.elements;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MHUtilsTest {

	/**
	 * The timeout turns a hang in sendCancelNWait into a failure rather than a blocked run.
	 */
	@Test(timeout = 10000)
	public void cancelStopsThePollingWorker() throws Exception {
		final MHUtils.MHThreadCtrlFlag flag = new MHUtils.MHThreadCtrlFlag();
		// A one-element array lets the anonymous class record that it was called.
		final boolean[] told = {false};
		flag.setCancellable(new MHUtils.MHCancellable() {
			public void setCancelFlag() {
				told[0] = true;
			}
		});
		flag.start();
		assertFalse(flag.stopped());
		// A worker that polls every 5 ms until the flag reports the stop notice, letting
		// sendCancelNWait return.
		new Thread() {
			public void run() {
				while (!flag.stopNotifySent()) {
					MHUtils.sleepNignoreException(5);
				}
			}
		}.start();
		flag.sendCancelNWait();
		assertTrue(flag.stopped());
		assertTrue(told[0]);
	}

	@Test
	public void flagReadsIgnoreTheTopEightBits() {
		MHUtils.MHFlag flag = new MHUtils.MHFlag();
		// 0x01000001 sets one bit in the top eight bits and bit 0, so get gives 1 and only the low
		// bit checks true.
		flag.setBits(0x01000001);
		assertEquals(1, flag.get());
		assertTrue(flag.checkBits(0x00000001));
		assertFalse(flag.checkBits(0x01000000));
	}

	@Test
	public void streamsKeepUtf8Text() throws Exception {
		// The non-ASCII characters take several bytes in UTF-8, so a byte-wise or default-charset
		// error would show.
		String text = "Grüße, € and 日本";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MHUtils.MHStream.appendStringTo(text, out);
		assertArrayEquals(text.getBytes("UTF-8"), out.toByteArray());
		assertEquals(text, MHUtils.MHStream.stringFrom(new ByteArrayInputStream(out.toByteArray())));

		// readToByteArray drains the stream into a new in-memory input stream holding the same
		// bytes.
		ByteArrayInputStream copy = new MHUtils.MHStream().readToByteArray(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(text, MHUtils.MHStream.stringFrom(copy));
	}
}
