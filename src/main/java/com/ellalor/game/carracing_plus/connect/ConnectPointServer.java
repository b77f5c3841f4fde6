package com.ellalor.game.carracing_plus.connect;

import com.ellalor.game.carracing_plus.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a score to the older screens' server: each column name is posted as a form field with
 * the value at the same place.
 */
public class ConnectPointServer {
	public void connectServer(String url, String[] cols, String... values) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < cols.length && i < values.length; i++) {
			params.add(new BasicNameValuePair(cols[i], values[i]));
		}
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(httppost);
			Log.i("ConnectPointServer", response.getStatusLine().toString());
			response.getEntity().getContent().close();
		} catch (Exception e) {
			Log.i("ConnectPointServer", "connectServer failed: " + e);
		}
	}
}
