/*
 * Encrypts and decrypts data with AES, using a 16-byte key made from the first four UTF-8 bytes of
 * a key id followed by twelve zero bytes. decryptFrom reads a ciphertext file and returns the
 * plaintext as bytes, while the two encryptFromTo overloads read from a file or from a byte array
 * and write ciphertext to a file. All three methods re-initialize the one shared cipher, so calls
 * on a single instance must not overlap.
 */
package net.pritenia.drcompanion.drm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import net.pritenia.adaptation.elements.MHUtils;

public class SecurityProvider {
	static final String NO_PADDING = "/NoPadding";
	static final String ZERO_PADDING = "/ZeroPadding";
	static final String PKCS7_PADDING = "/PKCS7Padding";
	static final String PKCS5_PADDING = "/PKCS5Padding";
	static final String CMS_PADDING = "/CMSPadding";
	static final String AES = "AES";
	static final String AES_CBC = "AES/CBC";
	static final String AES_ECB = "AES/ECB";
	static final String AES_CTR = "AES/CTR";
	
	Cipher iCipher = null;
	
	public SecurityProvider() throws Exception {
		// The bare "AES" transformation leaves the mode and padding to the provider's defaults, so
		// files only round-trip through the same provider.
		iCipher = Cipher.getInstance(AES);
	}
	
	public byte[] decryptFrom(String aFile, String aKeyId) throws Exception { 
		FileInputStream fin = null;
		ByteArrayOutputStream zippedOut = null;
		
		try {
			byte[] keyBytes = aKeyId.getBytes("UTF-8");
	    	// The key id must encode to at least four bytes or this throws; for example, "abcd"
	    	// gives the key a, b, c, d plus twelve zeros, so ids sharing their first four bytes
	    	// give the same key.
	    	byte[] AESKeyWithZeroPadding = new byte[] {keyBytes[0], keyBytes[1], keyBytes[2], keyBytes[3], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	    	
			SecretKeySpec key = new SecretKeySpec(AESKeyWithZeroPadding, AES);
			iCipher.init(Cipher.DECRYPT_MODE, key);

			fin = new FileInputStream(aFile);
			zippedOut = new ByteArrayOutputStream(MHUtils.MHStream.COPY_BUFFER_SIZE);
			
			CipherOutputStream cout = new CipherOutputStream(zippedOut, iCipher);

			MHUtils.MHStream.copy(fin, cout);
			// Closing the cipher stream runs the final block and strips padding; without it the
			// buffer would lack the last block.
			cout.close();
		} catch (Exception e) {
			MHUtils.MHLog.i(getClass().getSimpleName(), e.getLocalizedMessage());
			throw e;
		} finally {
			MHUtils.closeNignoreException(fin);
		}
		
		// Only reached on success, since any failure above is logged and rethrown.
		byte[] data = zippedOut.toByteArray();

		MHUtils.closeNignoreException(zippedOut);
		return data;
	}

	public void encryptFromTo(String aFrom, String aTo, String aKeyId) throws Exception { 
		FileInputStream fin = null;
		FileOutputStream fout = null;
		
		try {
			byte[] keyBytes = aKeyId.getBytes("UTF-8");
			byte[] AESKeyWithZeroPadding = new byte[] {keyBytes[0], keyBytes[1], keyBytes[2], keyBytes[3], 0, 0, 0, 0, 0, 0, 0, 0,0,0,0,0};
	    	
			SecretKeySpec key = new SecretKeySpec(AESKeyWithZeroPadding, AES);
			iCipher.init(Cipher.ENCRYPT_MODE, key);

			fin = new FileInputStream(aFrom);
			
			CipherInputStream cIn = new CipherInputStream(fin, iCipher);
			fout = new FileOutputStream(aTo);

			MHUtils.MHStream.copy(cIn, fout);
			// Closing the cipher stream emits the final padded block before the finally block
			// closes both files.
			cIn.close();
		} catch (Exception e) {
			MHUtils.MHLog.i(getClass().getSimpleName(), e.getLocalizedMessage());
			throw e;
		} finally {
			MHUtils.closeNignoreException(fin);
			MHUtils.closeNignoreException(fout);
		}
	}
	
	/**
	 * Unlike the file overload, a failure here also removes the partly written output file.
	 */
	public void encryptFromTo(byte[] aFrom, String aTo, String aKeyId) throws Exception { 
		ByteArrayInputStream fin = null;
		FileOutputStream fout = null;
		
		try {
			byte[] keyBytes = aKeyId.getBytes("UTF-8");
			byte[] AESKeyWithZeroPadding = new byte[] {keyBytes[0], keyBytes[1], keyBytes[2], keyBytes[3], 0, 0, 0, 0, 0, 0, 0, 0,0,0,0,0};
	    	
			SecretKeySpec key = new SecretKeySpec(AESKeyWithZeroPadding, AES);
			iCipher.init(Cipher.ENCRYPT_MODE, key);

			fin = new ByteArrayInputStream(aFrom);
			
			CipherInputStream cIn = new CipherInputStream(fin, iCipher);
			fout = new FileOutputStream(aTo);

			MHUtils.MHStream.copy(cIn, fout);
			cIn.close();
		} catch (Exception e) {
			MHUtils.MHLog.i(getClass().getSimpleName(), e.getLocalizedMessage());
			MHUtils.closeNignoreException(fout);
			// The stream is closed first so the delete can act on a file no longer held open.
			File f = new File(aTo);
			f.delete();
			throw e;
		} finally {
			MHUtils.closeNignoreException(fin);
			MHUtils.closeNignoreException(fout);
		}
	}
}
