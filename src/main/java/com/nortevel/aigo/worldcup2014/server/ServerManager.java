/*
 * Calls two HTTP endpoints: one returns the match scores as text, the other is only requested so
 * the server refreshes. Each static method opens its own connection, logs exceptions instead of
 * throwing, and disconnects in finally, sharing no state.
 */
package com.nortevel.aigo.worldcup2014.server;

import android.util.Log;

import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerManager {
	private static final String SERVER_ADDRESS = "http://scores-api.example/ttwc/matchs";
	private static final String FETCH_ADDRESS = "http://refresh-api.example/ttwc/fetch/matchs";

	/**
	 * Returns what Utils.getJSONContentFromFile reads from the response body, or null if building
	 * the URL, connecting or reading fails.
	 */
	public static String getScoresFromServer() {
		HttpURLConnection httpUrlConn = null;
		String serverContent = null;
		try {
			URL url = new URL(SERVER_ADDRESS);
			httpUrlConn = (HttpURLConnection) url.openConnection();

			InputStream inStream = new BufferedInputStream(
					httpUrlConn.getInputStream());
			serverContent = Utils.getJSONContentFromFile(inStream);
			
		} catch (Exception ex) {
			Log.e(Constant.APP_NAME, "Error of getScoresFromServer: " + ex);
		} finally {
			// httpUrlConn is still null if the URL or openConnection threw, so this guard avoids a
			// NullPointerException.
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}

		return serverContent;
	}

	// Requests the fetch address so the server refreshes its scores; always returns null.
	public static String fetchScoreToRefresh() {
		HttpURLConnection httpUrlConn = null;
		try {
			URL url = new URL(FETCH_ADDRESS);
			httpUrlConn = (HttpURLConnection) url.openConnection();

			// getContent triggers the request; its result is discarded.
			httpUrlConn.getContent();
			
		} catch (Exception ex) {
			Log.e(Constant.APP_NAME, "Error of fetchScoreToRefresh: " + ex);
		} finally {
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}

		return null;
	}
}
