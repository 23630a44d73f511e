/*
 * Posts one report's fields as a URL-encoded form to a fixed endpoint on a background thread and
 * logs the response body. Any failure is caught and logged only on developer devices, and the task
 * result is always null.
 */
package com.norberex.Common.reporting;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ReportTask extends AsyncTask<Object, Object, Object> {

	/**
	 * ExceptionReporting builds a fresh list for each report and does not touch it afterwards, so
	 * the worker thread reads it alone.
	 */
	private final ArrayList<NameValuePair> _data;

	public ReportTask(ArrayList<NameValuePair> data) {
		_data = data;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://tracking.example/api/post.php");
		HttpResponse response;
		try {
			// The pairs are encoded as key=value joined by "&", for example
			// fatal=1&deviceType=public.
			httppost.setEntity(new UrlEncodedFormEntity(_data));
			response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.i("ExeceptionReporting", result);
		} catch (Exception e) {
			if (Report.isDeveloperDevice()) {
				Log.e("ExceptionReporting", "Fehler beim senden des Exceptions", e);
			}
		}
		return null;
	}
}
