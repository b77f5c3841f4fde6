/*
 * Sends blocking HTTP requests to a score server through Apache HttpClient and keeps each response
 * body in a private static field, which the parse methods later turn into User objects or single
 * strings. Callers must run connect before parseJSONScore, countPlayer before parseJSONCountPlayer
 * and positiononPage before parseJSONPosition, because each parser reads only the field that its
 * request fills. The fields are shared by all callers and each request overwrites its own field,
 * so a parser sees the body of the most recent matching request.
 */
package com.ellalor.game.carracing_plus.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ellalor.game.carracing_plus.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRequest {
	/**
	 * Raw bodies of the latest responses, each null until its request first returns an entity.
	 */
	private static String resultscore;
    private static String resultpostScore;
    private static String resultRegister;
    private static String resultCountPlayer;
    private static String resultPostitionPlayer;
    
	/**
	 * POSTs page and type as UTF-8 form fields with one header chosen by the caller, and stores
	 * the body in resultscore.
	 */
	public static void connect(String url,String pos,String type, String str_Header, String str_ValueHeader) {
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", pos));
		params.add(new BasicNameValuePair("type", type));

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader(str_Header, str_ValueHeader);

		if (params != null && !params.isEmpty()) {
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		// A failure leaves no body, so parseJSONScore finds no users rather than an earlier answer.
		resultscore = null;
		try {
			// Any failure is only logged.
			HttpResponse response = httpclient.execute(httppost);
			Log.i("High Score", "shaman "+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				resultscore = convertStreamToString(instream);
				Log.i("High Score", "shaman " + resultscore);
				instream.close();
			}
		} catch (Exception e) {
			Log.i("High Score", "vo exception");
		}
	}
	/**
	 * Works like connect but sends only type and stores into resultPostitionPlayer. Unlike connect
	 * it does not clear the field first, so a failed request leaves the previous body for
	 * parseJSONPosition.
	 */
	public static void positiononPage(String url,String type, String str_Header, String str_ValueHeader) {
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader(str_Header, str_ValueHeader);

		if (params != null && !params.isEmpty()) {
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		try {
			HttpResponse response = httpclient.execute(httppost);
			Log.i("Position", "shaman : position "+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				resultPostitionPlayer = convertStreamToString(instream);
				Log.i("Position", "shaman : position " + resultPostitionPlayer);
				instream.close();
			}
		} catch (Exception e) {
			Log.i("Position", "vo exception");
		}
	}

	/**
	 * Sends a GET with no body, only the given header; a failure keeps the earlier
	 * resultCountPlayer.
	 */
	public static void countPlayer(String url, String str_Header, String str_ValueHeader) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		 httpget.setHeader(str_Header, str_ValueHeader);

		try {
			HttpResponse response = httpclient.execute(httpget);
			Log.i("Count", "shaman : count"+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				resultCountPlayer = convertStreamToString(instream);
				Log.i("Count", "shaman : count "  + resultCountPlayer);
				instream.close();
			}
		} catch (Exception e) {
			Log.i("Count", "vo exception");
		}
	}
	
	/**
	 * Posts email (filled from photoID), name and a fixed password field with no extra header, and
	 * stores the reply in resultRegister.
	 */
	public static void register(String url, String name, String photoID) {
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", photoID));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("password", "aa"));

		HttpPost httppost = new HttpPost(url);

		if (params != null && !params.isEmpty()) {
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		try {
			HttpResponse response = httpclient.execute(httppost);
			Log.i("High Score", "shaman register" + response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				resultRegister = convertStreamToString(instream);
				Log.i("High Score", "shaman register" + resultRegister);
				
				instream.close();
			}
		} catch (Exception e) {
			Log.i("High Score", "vo exception");
		}
	}
	/**
	 * Posts the score as one form field with the given header and stores the reply in
	 * resultpostScore.
	 */
	public static void postScore(String url, String score, String str_Header, String str_ValueHeader) {
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("score", score));

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader(str_Header, str_ValueHeader);

		if (params != null && !params.isEmpty()) {
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		try {
			HttpResponse response = httpclient.execute(httppost);
			Log.i("High Score", "shaman post socre " +  response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				resultpostScore = convertStreamToString(instream);
				Log.i("High Score", "shaman post score "  +  resultpostScore);
				instream.close();
			}
		} catch (Exception e) {
			Log.i("High Score", "vo exception");
		}
	}

	/**
	 * Reads the stream line by line with the platform default charset and appends a newline after
	 * every line, so lines a and b come back as "a\nb\n"; on an IOException it returns what was
	 * read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			try {

				// The stream is closed here, so the close that each caller makes afterwards is a
				// second close.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return sb.toString();
	}
	
	/**
	 * Maps each element of the scores array to a User from its name, score_easy, flag, date_update
	 * and isowner keys, and optString gives an empty string for any missing key. A null body, bad
	 * JSON or a missing scores array ends in the catch and yields an empty list, while an element
	 * that is not an object stops the loop and returns the users read before it.
	 */
	public static List<User> parseJSONScore() {
		
		List<User> listdata= new ArrayList<User>();
		JSONObject jsonResponse;
		try {

			jsonResponse = new JSONObject(resultscore);
			JSONArray jsonMainNode = jsonResponse.optJSONArray("scores");

			int lengthJsonArr = jsonMainNode.length();
			for (int i = 0; i < lengthJsonArr; i++) {
				
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

				User user = new User();
				user.setUser_name(jsonChildNode.optString("name"));
				user.setUser_score(jsonChildNode.optString("score_easy"));
				user.setUser_national(jsonChildNode.optString("flag"));
				user.setUser_update(jsonChildNode.optString("date_update"));
				user.setIsOwner(jsonChildNode.optString("isowner"));
				
				listdata.add(user);
			}
			return listdata;
		} catch (Exception e) {
		}
		return listdata;
	}
	
	/**
	 * Keeps only the last element's countscore, so [{"countscore":"5"},{"countscore":"7"}] gives
	 * "7"; an empty array, a missing array or a body that cannot be parsed gives an empty string.
	 */
	public static String parseJSONCountPlayer(){
		String data = "";
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(resultCountPlayer);
			JSONArray jsonMainNode = jsonResponse.optJSONArray("scores");
			
			int lengthJsonArr = jsonMainNode.length();
			for (int i = 0; i < lengthJsonArr; i++) {
				
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				data = jsonChildNode.optString("countscore");
			}
			return data;
		} catch (Exception e) {
		}
		return data;
	}
	
	/**
	 * Works like parseJSONCountPlayer but reads the page key from the last element.
	 */
	public static String parseJSONPosition(){
		String data = "";
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(resultPostitionPlayer);
			JSONArray jsonMainNode = jsonResponse.optJSONArray("scores");
			
			int lengthJsonArr = jsonMainNode.length();
			for (int i = 0; i < lengthJsonArr; i++) {
				
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				data = jsonChildNode.optString("page");
			}
			return data;
		} catch (Exception e) {
		}
		return data;
	}
	
	/**
	 * Get DeviceID from IMEI And SIM
	 */
	public static String ReadPhoneID(Context context) {
		// getDeviceId needs the READ_PHONE_STATE permission and can return null when the device
		// reports no id.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
