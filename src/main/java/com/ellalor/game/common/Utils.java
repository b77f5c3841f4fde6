/*
 * Static helpers for blank-string checks, lenient int parsing, zero-padded ids, stream copying and
 * reading an XML element's text. It also has an AsyncTask base class whose hooks do nothing until
 * a subclass overrides them.
 */
package com.ellalor.game.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils  {

	private static final String TAG = "Utils";
	
	public static boolean checkNullOrEmpty(String strCheck) {
		if (strCheck == null || strCheck.trim().equals("")) {
			return true;
		}
		return false;
	}

	public static int toInt(String strVal, int iDefaultVal) {
		int result = iDefaultVal;

		
		try {
			// Both malformed text and null input throw NumberFormatException here, so either case
			// returns the default.
			result=Integer.parseInt(strVal);
		} catch (NumberFormatException nfe) {			
			Log.w("NumberFormatException", "Cannot convert string \""+strVal+"\" to integer !");
		}

		return result;
	}

	/**
	 * Pads with zeros while the id is smaller than the current power of ten. Example: id 42 with
	 * char_num 4 gives "00042", which has char_num plus one digits. A char_num of zero or less
	 * returns the plain number.
	 */
	public static String idToString(int id, int char_num) {
		if (char_num > 0) {
			int i = (int) Math.pow(10, char_num);
			String sId = "";

			while (i > 1 && id / i == 0) {
				sId += "0";
				i = i / 10;
			}

			sId += id;

			return sId;
		}

		return id + "";

	}
	
	public static String idToString(int id) {
		return idToString(id,4);
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 or 0, then flushes and closes both streams,
	 * so callers must not use either stream afterwards.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();
	}
	
	public static String getTagValue(String sTag, Element eElement) {
		// Uses the first descendant with the tag name, and returns the value of that element's
		// first child, which is normally its text node.
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}

	/**
	 * Base task with empty hooks; doInBackground ignores its arguments and returns null.
	 */
	public static class LoadData extends AsyncTask<String, Void, Void> {
		protected ProgressDialog dialog;
		
		protected void initDialog() {}
		
		@Override
		protected void onPreExecute() {
	    }
		
		@Override
		protected Void doInBackground(String... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {}
		
	}

}
