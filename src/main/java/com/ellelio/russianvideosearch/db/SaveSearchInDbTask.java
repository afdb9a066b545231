package com.ellelio.russianvideosearch.db;

import android.os.AsyncTask;

import com.ellelio.russianvideosearch.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a search off the main thread. Params: search text, engine name, link scheme 1, link
 * scheme 2 and the calling activity.
 */
public class SaveSearchInDbTask extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		ApplicationContext.getInstance().dataSource.createSearchEntry((String) params[0], date,
				(String) params[1], (String) params[2], (String) params[3]);
		return null;
	}
}
