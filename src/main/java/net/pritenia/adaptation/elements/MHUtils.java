package net.pritenia.adaptation.elements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public class MHUtils {

	/**
	 * Reads see only the low 24 bits. setBits and clearBits can still change the top 8 bits, e.g.
	 * after setBits(0x01000001), get() returns 1.
	 */
	public static class MHFlag {

		protected volatile int iFlag = 0;

		public final synchronized boolean checkBits(int aMask) {
			// True only when every bit of aMask is set. A mask of 0 always gives true, and a mask
			// containing high bits never does.
			if ((iFlag & 0x00FFFFFF & aMask) == aMask) return true;
			return false;
		}

		public final synchronized boolean atLeastOneBit(int aMask) {
			if ((iFlag & 0x00FFFFFF & aMask) != 0 ) return true;
			return false;
		}

		public final synchronized int get() {
			return iFlag & 0x00FFFFFF;
		}

		public final synchronized void setBits(int aMask) {
			iFlag |= aMask;
		}
		
		public final synchronized void clearBits(int aMask) {
			iFlag &= ~aMask;
		}

	}

	/**
	 * Starts out STOPPED. The caller calls start, the worker polls cancelled, and the worker calls
	 * stopNnotify on exit.
	 */
	public static class MHThreadCtrlFlag extends MHFlag {

		private int CANCEL		= 1;  
		private int STOPPED		= 2;  

		public MHThreadCtrlFlag() {
			iFlag = STOPPED;
		}
		// call in caller thread befor sending cancel
		public void start() {
			clearBits(STOPPED);
		}

		//call in caller thread when a need arise
		public void cancel() { 
			setBits(CANCEL);
			// Also forwards the cancel to the registered cancellable, so work blocked outside the
			// flag can react.
			if (iMHCancellable != null) iMHCancellable.setCancelFlag();
		}
		//call in controlled thread in long running loops and blocking methods
		public boolean cancelled() {
			return checkBits(CANCEL);
		}
		// call in controlled thread on exit
		public void stop() {
			setBits(STOPPED);
		}

		//call in controlled thread in long running loops and blocking methods
		public boolean stopped() {
			return checkBits(STOPPED);
		}

		//call in controlled thread on exit
		public synchronized void stopNnotify() {
			stop();
			// Called while holding this object's monitor, which wait and notify require. It wakes
			// the thread in waitIfnotStopped.
			notify();
		}

		// call in controller thread in main event loop to send signal and wait
		public void sendCancelNWait() {
			cancel();
			waitIfnotStopped();
		}

		public synchronized void waitIfnotStopped() {
			// The check and the wait happen under the same lock, so stopNnotify cannot slip in
			// between them. Waits again after an interrupt or a spurious wake-up.
			while (!stopped()) waitNignoreException(this, -1);
		}

		//call in controlled thread in long running loops
		public boolean stopNotifySent() {
			// Returns true once cancel was seen, after marking stopped and waking the waiter.
			if (cancelled()) {
				stopNnotify();
				return true;
			}
			return false;
		}
		
		MHCancellable iMHCancellable = null;

		public void setCancellable(MHCancellable aMHCancellable) {
			iMHCancellable = aMHCancellable;
		}
		
	}

	public static String emptyIfnull(String s) {
		return s == null ? MHConstants.EMPTY_STRING : s;
	}

	public static class MHLog {
		public static void i(String aTag, String aMsg) {
			System.out.println(String.format(" Logger: %s%s", aTag, aMsg));
		}
	}

	public static interface MHCancellable {
		public abstract void setCancelFlag();
	}

	public static class MHStream {

		public static final int COPY_BUFFER_SIZE = 2048;

		public static String stringFrom(InputStream aIn) throws Exception {
			if (aIn != null) {
				Writer   writer   = new StringWriter();
				char[]   buffer   = new char[COPY_BUFFER_SIZE];
				// Decodes as UTF-8. A null stream gives null.
				Reader   reader = new InputStreamReader(aIn, MHConstants.codingUTF8); 

				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}	 
				return writer.toString();
			}
			return null;
		}
		
		public static void appendStringTo(String aS, OutputStream aOut) throws Exception {
			if (aOut != null) {
				Reader   reader   = new StringReader(aS);
				char[]   buffer   = new char[COPY_BUFFER_SIZE];
				Writer   writer = new OutputStreamWriter(aOut, MHConstants.codingUTF8); 

				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}	 
				// Closing the writer also closes aOut.
				writer.close();
				aOut.flush();
			} 
		}

		/**
		 * Closes neither stream. The destination is flushed.
		 */
		public static void copy(InputStream aFrom, OutputStream aTo) throws IOException {
			int cnt = 0;
			byte[] data =new byte[COPY_BUFFER_SIZE]; 
			while ((cnt = aFrom.read(data, 0, data.length)) != -1) {
				aTo.write(data, 0, cnt);
			}
			aTo.flush();
			return;
		}

		public ByteArrayInputStream readToByteArray(InputStream aIn) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream(COPY_BUFFER_SIZE);
			try {
				copy(aIn, out);
			} catch (Exception e) {
				MHLog.i(getClass().getSimpleName(), e.getLocalizedMessage());
				throw e;
			} finally {
				// The input is always closed, even when copying fails.
				closeNignoreException(aIn);
			}
			return new ByteArrayInputStream(out.toByteArray());
		}
	}

	public static void closeNignoreException(Closeable aObj) {
		if (aObj != null) {
			try {
				aObj.close();
			} catch (Exception e) {}
		}
	}

	public static void sleepNignoreException(long aMs) {
		try {
			Thread.sleep(aMs);
		} catch (InterruptedException e) {}		
	}

	public static void waitNignoreException(Object o, long aMs) {
		try {
			if (aMs < 0) {
				// Negative means wait with no timeout. The caller must hold o's monitor, or wait
				// throws IllegalMonitorStateException.
				o.wait();
			} else {
				o.wait(aMs);
			}
		} catch (InterruptedException e) {}		
	}
}
