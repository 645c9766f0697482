/*
 * Sends a login or logout request on a background thread and reports the outcome, plus any token,
 * to an observer. login and logout each build a relative endpoint with its query, set the
 * in-progress flag and start a thread that runs run(). run opens the connection under
 * BaseRetriever.BASE_URL and retries when no response code arrives. On HTTP 200 it parses the JSON
 * body, then calls the observer once. The endpoint, observer, token, connection and stream are
 * fields shared by the calling thread and the worker, and cancelConnection clears the observer so
 * the worker stops or skips its callback.
 */
package com.quavovex.lib.io;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Authentication implements Runnable {
	private String _endpoint;
	private InputStream _in;
	private HttpURLConnection _conn;
	private boolean _isInProgress;
	private String _token;
	private AuthenticationObserver _observer;

	private final String LOGIN_ENDPOINT = "AuthenticateUserForVendorNow.ashx";
	private final String LOGOUT_ENDPOINT = "LogoutForVendorNow.ashx";

	public interface AuthenticationObserver {
		public void onResult(boolean success, String token, String message);	
	}

	public Authentication() {

	}

	/**
	 * Starts nothing unless no request is in flight and both username and password are non-empty,
	 * and then the observer is never called; the observer is replaced either way.
	 */
	public void login(AuthenticationObserver observer, String username, String password) {
		_observer = observer;
		if (!_isInProgress &&
				username != null && username.length() > 0 &&
				password != null && password.length() > 0) {
			// Both values are URL-encoded so characters such as '&' or '=' keep the query intact:
			// "a&b" is sent as "a%26b".
			_endpoint = LOGIN_ENDPOINT + "?loginusername=" + encode(username) + "&loginpassword=" + encode(password);
			// Set before the thread starts, so a second call made before it runs starts no other
			_isInProgress = true;
			new Thread(this).start();
		}
	}

	public void logout(AuthenticationObserver observer, String token) {
		_observer = observer;
		if (!_isInProgress && token != null && token.length() > 0) {
			// Unlike login, the token is appended as given.
			_endpoint = LOGOUT_ENDPOINT + "?token=" + token;
			_isInProgress = true;
			new Thread(this).start();
		}
	}

	/**
	 * URL-encodes a query parameter value
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice;
			// it would return the value unencoded.
			return value;
		}
	}

	@Override
	public void run() {
		boolean hasNetworkError = false;
		String message = null;

		_isInProgress = true;

		/* Log the endpoint without its query so that credentials stay out of the log */
		String loggedEndpoint = _endpoint;
		// For "X.ashx?token=abc", queryStart is 6 and only "X.ashx" is logged.
		int queryStart = loggedEndpoint != null ? loggedEndpoint.indexOf('?') : -1;
		Logger.debug(BaseRetriever.BASE_URL + (queryStart >= 0 ? loggedEndpoint.substring(0, queryStart) : loggedEndpoint));

		try {
			URL url = new URL(BaseRetriever.BASE_URL + _endpoint);
			_conn = (HttpURLConnection) url.openConnection();
			_conn.setDoInput(true);

			if (_conn != null) {
				int resCode = -1;
				try {
					// An IOException here is only printed, so resCode stays -1 and the retry loop
					// below runs.
					resCode = _conn.getResponseCode();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// cancelConnection may have cleared the observer during the blocking call;
				// returning still runs the finally block but skips the callback.
				if (_observer == null) {
					return;
				}

				/* Try up to two more times */
				int tries = 0;
				// tries++ < 2 allows two retries: tries 0 and 1 retry, tries 2 stops. An
				// IOException during a retry goes to the outer catch rather than being swallowed.
				while (resCode == -1 && tries++ < 2) {
					_conn.disconnect();
					_conn = (HttpURLConnection) url.openConnection();
					_conn.setDoInput(true);
					resCode = _conn.getResponseCode();			
				}

				if (_observer == null) {
					return;
				}

				if (resCode != -1) {
					// For codes of 400 and above, HttpURLConnection throws here, so those
					// responses arrive through the IOException catch with the exception's message.
					_in = _conn.getInputStream();

					if (_observer == null) {
						return;
					}

					if (resCode == HttpURLConnection.HTTP_OK) {
						message = parseResponse(_in);
					}
					else {
						hasNetworkError = true;
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			hasNetworkError = true;
			message = e.getMessage();
		}
		catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		finally {
			// The finally block also runs on the early returns above, so the connection is closed
			// and the flag cleared on every path.
			cleanUpConnection();
			_in = null;
			_conn = null;
			_isInProgress = false;
		}

		if (_observer != null) {
			// Success needs no network error and no message; the token is whatever parseResponse
			// stored, so it is null on logout or on an error reply.
			_observer.onResult(!hasNetworkError && message == null, _token, message);
			// Cleared so a later logout cannot report a token left from an earlier login.
			_token = null;
			_endpoint = null;
		}
	}

	/**
	 * Reads the token or the exception message from the JSON response
	 * @param in - the input stream to read the JSON response from
	 * @return the exception message, or null if there was none
	 * @throws IOException - a broken or malformed response, which run reports as a failure
	 */
	private String parseResponse(InputStream in) throws IOException {
		Logger.debug("parseResponse");
		JsonReader jsonReader;
		String message = null;

		try {
			jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			jsonReader = new JsonReader(new InputStreamReader(in));
		}
		
		try {
			jsonReader.beginObject();
			// Only the first member is inspected; the reply is read either as {"token": "..."} or
			// as {"Exceptions": [{"Message": ...}, ...]}.
			String name = jsonReader.nextName();

			if (name != null) {
				if (name.equalsIgnoreCase("token")) {
					_token = jsonReader.nextString();
				}
				else if (name.equalsIgnoreCase("Exceptions")) {
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {
						jsonReader.beginObject();
						while (jsonReader.hasNext()) {
							name = jsonReader.nextName();
							if (name.equals("Message")) {
								// With several exception objects, the last Message read is the one
								// returned.
								message = jsonReader.nextString();
							}
							else if (name.equals("TargetName")) {
								jsonReader.nextString();
							}
							else {
								jsonReader.skipValue();
							}
						}
						jsonReader.endObject();
					}
					jsonReader.endArray();
				}
			}
			jsonReader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so run's IOException catch marks a network error and reports this message.
			throw e;
		}
		finally {
			try {
				jsonReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return message;
	}

	public void cancelConnection() {
		// Clearing the observer makes the worker return at its next check and suppresses the final
		// callback; closing the stream and connection from this thread can make a blocked read on
		// the worker fail.
		_observer = null;
		cleanUpConnection();
	}

	/**
	 * Closes open streams & connections
	 */
	private void cleanUpConnection() {
		// A failing close is only printed, so the disconnect below still runs.
		try {
			if (_in != null) {
				_in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (_conn != null) {
			_conn.disconnect();
		}
	}
}
