package net.pritenia;

/***
 * 
 * This class encrypts all html files to .html file.
 * This also copies folder recursively to new folder.
 *
 ***/
public class IHTMLEncryptor {

	/**
	 * Takes 3 arguments: source, destination and key
	 */
	public static void main(String[] args) {

		// Exactly three arguments are required: source folder, destination folder and key. Any
		// other count prints a message and exits with status 1.
		if( args.length == 3 ){

			String source	= args[0];
			String destination = args[1];
			String key		= args[2];

			//call copy Encrypt Method
			FolderOperation.callCopyrEncrypt(source, destination, key);
		} else {
			System.err.println("Pass valid arguments");
			System.exit(1);
		}
	}

}
