package net.pritenia;

public class IHTMLDecryptor {

	/**
	 * Takes 3 arguments: source, destination and key
	 */
	public static void main(String[] args) {

		// Exactly three arguments are required: source folder, destination folder and key.
		// Anything else exits with status 1.
		if( args.length == 3 ){

			String source	= args[0];
			String destination = args[1];
			String key		= args[2];
			
			//call copy Decrypt Method
			FolderOperation.callCopyDecrypt(source, destination, key);
			
		} else {
			System.err.println("Pass valid arguments");
			System.exit(1);
		}
	}
}
