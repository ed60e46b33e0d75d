// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the body fields of a request; a File field
// makes the body multipart.
package com.lidroid.xutils.http;

import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		// A repeated name replaces the earlier value here, whereas xUtils keeps each body pair in
		// a list and sends them all.
		fields.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public Map<String, String> fields() {
		return fields;
	}

	public Map<String, File> files() {
		return files;
	}

	public void printBodyParams() {
		for (Map.Entry<String, String> e : fields.entrySet()) {
			Log.i("RequestParams", e.getKey() + "=" + e.getValue());
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			Log.i("RequestParams", e.getKey() + "=file:" + e.getValue());
		}
	}
}
