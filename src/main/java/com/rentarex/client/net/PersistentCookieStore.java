/*
 * CookieStore that keeps no cookies in memory. Each operation loads the whole set from the
 * "cookies" preference, where it is stored as a Base64 string of a serialized Cookie array, and
 * builds a BasicCookieStore from it. Changes are written back the same way. The static LOCK makes
 * load, change and save one step across all instances in the process.
 */
package com.rentarex.client.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentarex.client.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Cookie store kept in the app's preferences, so every instance sees the same cookies, also after
 * a restart.
 */
public class PersistentCookieStore implements CookieStore {
	/**
	 * Static, so two instances over the same preferences cannot interleave a load and a save.
	 */
	private static final Object LOCK = new Object();
	private final SharedPreferences mPrefs;

	public PersistentCookieStore(Context ctx) {
		mPrefs = ctx.getSharedPreferences("cookies", Context.MODE_PRIVATE);
	}

	private BasicCookieStore load() {
		BasicCookieStore store = new BasicCookieStore();
		String saved = mPrefs.getString("cookies", null);
		if (saved != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, 0)));
				// Any decoding or class failure is caught below, and the result is an empty store
				// instead of an error.
				store.addCookies((Cookie[]) in.readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return store;
	}

	private void save(BasicCookieStore store) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Written as Cookie[] to match the cast in load; a cookie that is not Serializable
			// makes writeObject throw, and nothing is saved.
			out.writeObject(store.getCookies().toArray(new Cookie[0]));
			out.close();
			// commit writes synchronously, so the next load inside the lock sees this value.
			mPrefs.edit().putString("cookies", Base64.encodeToString(bytes.toByteArray(), 0)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addCookie(Cookie cookie) {
		synchronized (LOCK) {
			BasicCookieStore store = load();
			store.addCookie(cookie);
			save(store);
		}
	}

	@Override
	public List<Cookie> getCookies() {
		synchronized (LOCK) {
			// The list belongs to a freshly loaded store, so changing it is never saved.
			return load().getCookies();
		}
	}

	@Override
	public boolean clearExpired(Date date) {
		synchronized (LOCK) {
			BasicCookieStore store = load();
			// Saved even when nothing was removed.
			boolean removed = store.clearExpired(date);
			save(store);
			return removed;
		}
	}

	@Override
	public void clear() {
		synchronized (LOCK) {
			// Removing the key makes the next load return an empty store.
			mPrefs.edit().remove("cookies").commit();
		}
	}
}
