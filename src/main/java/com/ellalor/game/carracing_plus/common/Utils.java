/*
 * Static helpers shared across the game: loading bitmaps from resources or assets/gfx, parsing and
 * zero-padding numbers, copying streams, reading an XML element's text, deleting files, extracting
 * a zip archive into a folder, and building a scrambled score string. The score chain runs
 * encryptionScore into getEncryp for a key-derived prefix and suffix. It also runs
 * encryptionScoreOgr, which uses getAllPositioinEven and reverseString to build the middle.
 */
package com.ellalor.game.carracing_plus.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
	
	private static final String TAG = "Utils";

	/** The chosen car's image and its broken image, kept between races. */
	public static Bitmap car_bitmap;
	public static Bitmap car_broken_bitmap;

	public static Bitmap getBitmapFromDrawableId(Context context, int drawableId) {
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}

	/** An image of assets/gfx, or null when it cannot be read. */
	public static Bitmap getBitmapFromAsset(Context context, String fileName) {
		try {
			// Names are resolved under gfx/, so callers pass bare file names such as those in
			// Const.STREET_BACKGROUND; a file that opens but cannot be decoded also yields null,
			// from decodeStream.
			InputStream input = context.getAssets().open("gfx/" + fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "getBitmapFromAsset " + fileName);
			return null;
		}
	}

	
	public static boolean checkNullOrEmpty(String str) {
		return str == null || str.trim().equals("") ;
	}

	public static int toInt(String strVal, int defaultVal){
		try {
			// On a parse failure defaultVal keeps the caller's value: toInt("42", 0) gives 42,
			// while toInt("4x", 7) and toInt(null, 7) log a warning and give 7.
			defaultVal = Integer.parseInt(strVal);
		} catch (NumberFormatException e) {
			Log.w("NumberFormatException", "Cannot convert string \""+strVal+"\" to integer !");
		}
		return defaultVal;
	}

	public static String idToString(int id, int char_num){
		if(char_num>0){
			// count is the place value of the widest digit: idToString(7, 4) starts at 1000, adds
			// a zero for 1000, 100 and 10, stops at 1 and gives 0007; digits are never cut, so
			// idToString(12345, 4) returns 12345.
			int count =(int) Math.pow(10, char_num - 1);
			String strId = "";
			while(count > 1 && id/count==0){
				strId += "0";
				count = count/10;
			}
			strId += id;
			return strId;
		}
		else{
			return id+"";
		}
	}

	public static String idToString(int id){
		return idToString(id, 4);
	}

	/**
	 * Copies the input to the output, then closes both streams.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException{
		byte[] buffer = new byte[1024];
		while (true) {
			int length = input.read(buffer);
			if (length <= 0)
				break;
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * get value by tag name
	 */
	public static String getTagValue(String sTag, Element eElement) {
		// Takes the text of the first child of the first sTag element; if that element is missing
		// or has no child node, the chained calls throw NullPointerException.
		NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes(); 
		Node nValue = nlList.item(0); 
		return nValue.getNodeValue();
	}

	/**
	 *delete file 
	 *@param filePath to delete file
	 */
	public static boolean delFile(String filePath) {
		Log.d(TAG, "delFile start " + filePath);
		File file = new File(filePath);
		boolean deleted = file.delete() ;
		Log.d(TAG, "delFile end");
		return deleted;
	}


	/**
	 * @param zipIn
	 * @param folderOut
	 * @return false when the archive could not be read or a file not written
	 */
	public static boolean unZipFileNotPass(InputStream zipIn, String folderOut) {
		File fOut = new File(folderOut);
        if (!fOut.exists()) fOut.mkdirs();
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(zipIn, 8 * 1024);
			zis = new ZipInputStream(bis);
			File f;
			while (true) {
				ZipEntry ent = zis.getNextEntry();
				if (ent == null)
					break;
				String fn = folderOut + "/" + ent.getName();
				// Entries whose names resolve outside folderOut, such as ../x, are skipped rather
				// than written.
				if (!isInsideFolder(fOut, new File(fn)))
					continue;
				if (ent.isDirectory()){
					f = new File(fn);
					if (!f.exists()) f.mkdirs();
				}
				else {
					String nameFile = ent.getName();
					// Parent folders are made here too, because an archive may list a file without
					// a separate entry for its directory.
					if(nameFile.contains("/")) {
						String folder = nameFile.substring(0, nameFile.lastIndexOf("/"));
						f = new File(folderOut + "/"+folder);
						if (!f.exists()) f.mkdirs();
					}

					fos = new FileOutputStream(fn);
					int cnt;
					byte[] buf = new byte[8 * 1024];
					while (true) {
						cnt = zis.read(buf);
						if (cnt == -1)
							break;
						fos.write(buf, 0, cnt);
					}
					fos.flush();
					fos.close();
				}
			}
			// Any exception, including one from isInsideFolder, ends extraction with false, and
			// files already written stay on disk.
			return true;
		} catch (Exception e) {
			Log.e("Decompress", "unzip");
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
				// Closing zis also closes the buffered stream and, through it, zipIn, so the
				// caller's stream is closed on every return.
				if (zis != null) zis.close();
			} catch (IOException e) {
				Log.e("Decompress", "close");
			}
		}
	}

	/**
	 * Canonical paths resolve .. and links: with folder /data/out, an entry ../x becomes /data/x
	 * and is rejected; the trailing separator keeps a sibling such as /data/out2 from passing.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	public static String encryptionScore(String score, String publicKey, String privateKey){
		// publicKey needs at least six characters and privateKey four, or charAt throws.
		String[] encryp = getEncryp(privateKey, publicKey);
		String enScore = encryptionScoreOgr(score);
		return (encryp[0]+enScore+encryp[1]);
	}
	
	private static String encryptionScoreOgr(String score){
		String encrypScore = "";
		// Even indexes come first, then odd ones, and the whole string is reversed: 12345 gives
		// 135 and 24, joined as 13524 and reversed to 42531.
		encrypScore += getAllPositioinEven(score, true);
		encrypScore += getAllPositioinEven(score, false);
		return reverseString(encrypScore); 
	}
	
	private static String[] getEncryp(String key, String date){
		String[] encryp = {"", ""};
		String suffix= "";
		String prefix= "";
		// Interleaves the two strings: date 123456 and key abcd give 1a3c5 and 2b4d6, reversed to
		// 5c3a1 and 6d4b2, so score 12345 becomes 5c3a1425316d4b2.
		prefix += date.charAt(0)+""+key.charAt(0)+date.charAt(2)+key.charAt(2)+date.charAt(4);
		suffix += date.charAt(1)+""+key.charAt(1)+date.charAt(3)+key.charAt(3)+date.charAt(5);
		encryp[0] = reverseString(prefix);
		encryp[1] = reverseString(suffix);
		return encryp;
	}
	
	public static String getAllPositioinEven(String score,boolean isEven){
		String posEven ="";
		int c = 0;
		if(!isEven) c=1; 
		int i=c;
		while(i<score.length()){
			posEven += score.charAt(i);
			i+=2;
		}
		return posEven;
	}
	
	public static String reverseString (String str){
		String reverseS ="";
		for(int i=str.length()-1;i>=0;i--){
			reverseS += str.charAt(i);
		}
		return reverseS;
	}
	
	public static class LoadData extends AsyncTask<String, Void, Void>{
		public static ProgressDialog dialog;
		protected void initDialog(){}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected Void doInBackground(String... zipFiles){
			return null;
			
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dismisses only a dialog that is set and still showing.
			if(dialog!=null&&dialog.isShowing())
				dialog.dismiss();
		}
	}
	
	public static String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		// hh is the 12-hour hour, so 1 AM and 1 PM both give 01, and the result is always six
		// digits with no AM/PM marker.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmss");
		return dateFormat.format(calendar.getTime());
	}
}
