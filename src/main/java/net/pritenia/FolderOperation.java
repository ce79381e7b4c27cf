package net.pritenia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import net.pritenia.adaptation.ccal.MHArchive;
import net.pritenia.drcompanion.drm.SecurityProvider;

/***
 * 
 * This class encrypts all html files to .html file.
 * This also copies folder recursively to new folder for both encryption and decryption case.
 *
 ***/
public class FolderOperation {

	/**
	 * Shared by the recursive helpers. Each public entry point sets it before walking the tree.
	 */
	private static String key;

	/**
	 * Never reset, so it totals every encryption call made in one process.
	 */
	private static int encryptedFilesCount = 0;

	/**
	 * Lengths of the absolute source and destination roots, so the "search" tests see only the
	 * part of a path inside the tree.
	 */
	private static int srcRootLength, destRootLength;

	/***
	 * Method that actually encrypts file, copies it to new directory by preserving same folder structure as of source
	 */
	static public void callCopyrEncrypt(String source, String destination, String aKey){

		key = aKey;

		File srcFolder   = new File(source);
		File destFolder = new File(destination);
		srcRootLength = srcFolder.getAbsolutePath().length();
		destRootLength = destFolder.getAbsolutePath().length();

		// A missing source only prints a message. Nothing is created and no count is printed.
		if(!srcFolder.exists()){
			System.out.println("Source Directory does not exist.");
		}
		else
			try {
				copyFolderEncrypt(srcFolder,destFolder);
				System.out.println("Number of files Encrypted:"+encryptedFilesCount);

			} catch (IOException e) {
				// Errors are printed, not rethrown, so the caller cannot tell that the walk
				// failed.
				e.printStackTrace();
			}
	}

	/***
	 * Method that actually decrypts file, copies it to new directory by preserving same folder structure as of source
	 */
	static public void callCopyDecrypt(String source, String destination, String aKey){

		key = aKey;
		File srcFolder   = new File(source);
		File destFolder = new File(destination);

		if(!srcFolder.exists()) {
			System.out.println("Source Directory does not exist.");
		} else {
			try {
				copyFolderDecrypt(srcFolder,destFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * Utility method to copy the folders recursively and encrypt the html files.
	 * @param src : Source folder to be encrypted
	 * @param dest : destination of encrypted folder (Otput folder)
	 * @throws IOException
	 */
	private static void copyFolderEncrypt(File src, File dest)
			throws IOException{

		if(src.isDirectory()){

			//if directory not exists, create it
			if(!dest.exists() && !dest.getAbsolutePath().substring(destRootLength).contains("search")){
				dest.mkdirs();
			}

			//list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				//construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				//recursive copy
				copyFolderEncrypt(srcFile,destFile);

			}

		}else{
			FileInputStream fin= null;
			try{
				// Only names ending exactly in ".html" are transformed. The content is gzipped
				// first and then encrypted, and the output keeps the same name, e.g.
				// src/a/index.html becomes dest/a/index.html.
				if( src.getName().endsWith(".html") ){
				SecurityProvider secPro = new SecurityProvider();
				fin = new FileInputStream(src.getAbsolutePath());
				byte[] out= MHArchive.GZip(fin);
				fin.close();
				secPro.encryptFromTo(out, dest.getAbsolutePath(), key);
				// Counted only when encryptFromTo returns without throwing.
				encryptedFilesCount++;
			}
			else {

				// Skipped when "search" and ".xml" both appear in the path below the source root,
				// folder names included.
				String inTree = src.getAbsolutePath().substring(srcRootLength);
				if(inTree.contains("search") 
						&& inTree.contains(".xml")){

					//don't copy if search xml file
				}
				else{
					// in this case just copy file
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src), 4096);
				    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest), 4096);
				    int theChar;
				    while((theChar = bis.read()) != -1) {
				      bos.write(theChar);
				    } 
					
					bos.close();
					bis.close();
				}
			}
			} catch(Exception e){
				// A failure on one file is printed and the walk goes on with the next entry.
				e.printStackTrace();
			}

		}
	}
	
	/***
	 * Utility method to copy the folders recursively and Decrypt the html files.
	 * @param src : Source folder to be decrypted
	 * @param dest : destination of decrypted folder (Output folder)
	 */

	private static void copyFolderDecrypt(File src, File dest)
	 {
		if(src.isDirectory()){

			//if directory not exists, create it
			if(!dest.exists()){
				// mkdir creates only the last level. Recursion creates nested levels in order, but
				// the parent of the top destination must already exist.
				dest.mkdir();
			}

			//list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				//construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				//recursive copy
				copyFolderDecrypt(srcFile,destFile);

			}
		}else{

				// A ".html" file is decrypted first, then gunzipped, the reverse of the encryption
				// order. Any other file was copied as it is, so it is copied back the same way.
				try{
				SecurityProvider secPro = new SecurityProvider();
				// The output file is opened after decryption, so a failing input leaves no file behind.
				byte[] content= src.getName().endsWith(".html")
						? MHArchive.unGZip(secPro.decryptFrom(src.getAbsolutePath(),key))
						: Files.readAllBytes(src.toPath());
				FileOutputStream 		fileOut = new FileOutputStream(dest);
				fileOut.write(content);
				fileOut.close();
				// Printed only when the file was written.
				System.out.println("File Derypted from " + src + " to " + dest);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
	}
	
}
