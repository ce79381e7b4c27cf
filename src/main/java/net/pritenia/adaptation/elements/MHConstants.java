/*
 * Constants shared by the program: time units, byte sequences, MIME prefixes, URI schemes, file
 * extensions, download locations, file names, a registration URL template and view ids.
 */
package net.pritenia.adaptation.elements;

public class MHConstants {

	public static final int kMilisecondsPerSec = 1000;
	/**
	 * 24 hours times 3600 seconds gives 86400.
	 */
	public static final int kDRCSecondsPerDay = 86400;

	/**
	 * Carriage return then line feed, the line ending used by HTTP and many text formats.
	 */
	public static final byte[] CR_LF 					= new byte[] { (byte)0x0D, (byte)0x0A };
	public static final String codingUTF8				= "UTF-8";
	/**
	 * The ASCII bytes of "<html>", for matching in raw byte data.
	 */
	public static final byte[] htmlTag 					= new byte[] { (byte)'<', (byte)'h', (byte)'t', (byte)'m', (byte)'l', (byte)'>' };

	public static final String mimeText = "text/";
	public static final String mimeTextHtml = "text/html";
	/**
	 * A regular expression, where the escaped dot matches only a literal dot; it suits String
	 * regex methods, not endsWith.
	 */
	public static final String DOT_HTML = "\\.html"; 
	
	public static final String fileSchema = "file";
	public static final String fileUri = fileSchema+"://";
	public static final String httpSchema = "http";
	public static final String httpUri = httpSchema+"://";

	public static final String stringFormat				= "%s";

	public static final String ZIP_FILE_EXT				= ".zip";
	public static final String SQL_DB_FILE_EXT			= ".sql";
	public static final String ASSET_FILE_EXT			= ".ast";
	public static final String BOOKMARKS_FILE_EXT		= ".bkm";
	public static final String NOTES_FILE_EXT			= ".nts";
	public static final String SETTINGS_FILE_EXT		= ".st";
	public static final String PERSISTENT_STORE_EXT		= ".json";

	/**
	 * MHUtils.emptyIfnull returns this in place of null.
	 */
	public static final String EMPTY_STRING				= "";
	
	public static final String kAppStoreURLString = "http://vendor.example";
	/**
	 * Each base URL ends with "/" so a file name can be appended directly.
	 */
	public static final String[] kBooksDwnloadUrls = {
				"http://192.168.1.119/books/",
				"http://10.0.0.1/books/",
				"http://172.16.123.2/~user1/books/",
			};
	public static final String kBookList 			= "books.lst.json";
	public static final String frontPageImgFilename = "frontpage.jpg";
	public static final String iBooksPrefix 		= "com.pritenia.books.";
	public static final String PERSISTENT_STORE_DIR = "etc";
	public static final String iUidFilename			= "uid";
	public static final String iLogFilename			= "usage.log";
	public static final String REGISTER_4_INFO_SCHEMA 			= "pritenia-helpviewcontroller-registerforfeedback-button://";
	public static final String REGISTER_4_FEEDBACK_SCHEMA 		= "pritenia-helpviewcontroller-feedback-button://";
	/**
	 * Five %s slots filled in order: email, book id, first name, last name, device id.
	 */
	public static final String REGISTER_4_INFO_URL_FORMAT	= " http://register.vendor.example/users/add_user?email=%s&bookID=%s&firstName=%s&lastName=%s&deviceID=%s&deviceTID=Android";

	/**
	 * Ten distinct ids, 1 to 10, one per view.
	 */
	public static final class MHViews {
		public static final int SETTINGSVIEW_ID		= 10;  
		public static final int BOOKS_VIEW_ID		= 9;  
		public static final int LOCAL_BOOKS_VIEW_ID	= 8;  
		public static final int REMOTE_BOOKS_VIEW_ID= 7;  
		public static final int WEBVIEW_ID			= 6;  
		public static final int SEARCHVIEW_ID		= 5;  
		public static final int BOOKMARKSVIEW_ID	= 4;  
		public static final int HISTORYVIEW_ID		= 3;  
		public static final int LOGINVIEW_ID		= 2;  
		public static final int LIBRARYVIEW_ID		= 1;
	}
	
	public static class MHPlatformSpecific {
		public static final String SUPPORT_EMAIL = "support@vendor.example";
	}
}
