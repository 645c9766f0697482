/*
 * Downloads a JSON array from an endpoint under a shared base URL on a background thread and
 * replaces one SQLite table with its rows, reporting progress and a final result to an observer.
 * Subclasses supply the table name, the endpoint and the conversion of each JSON object. update
 * starts the thread; run handles the connection, retries and error reporting; parseResponse
 * deletes the old rows and inserts the new ones in one transaction. The observer, progress and
 * in-progress flag are shared between the caller and the worker, and cancelConnection clears the
 * observer to stop callbacks.
 */
package com.quavovex.lib.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.log.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseRetriever implements Runnable {
	protected SQLiteDatabase _db;
	protected RetrieverObserver _observer;
	private InputStream _in;
	private HttpURLConnection _conn;

	/**
	 * The system property "vendor.url" overrides the default; endpoints are appended directly, so
	 * the base must end with '/'.
	 */
	protected static final String BASE_URL = System.getProperty("vendor.url", "http://www.vendor.example/ajax/");
	/**
	 * Percentage of the response body read, from 0 to 100; reset to 0 when a run starts and when
	 * it ends.
	 */
	protected int _progress;
	private boolean _isInProgress;

	/**
	 * Update callback method that must be implemented by every class that uses the retriever
	 * @param boolean success - true = success, false = not so much
	 * @param int progress - the level of progress in the load: 0-100%
	 */
	public interface RetrieverObserver {
		public void onResult(boolean success, int progress);	
	}

	public BaseRetriever() {

	}

	/**
	 * Instantiates a new thread with itself to start off the async land rush
	 * @param sqlDB - the sqlDB to use for insertion
	 * @param observer - the observer who is listening in
	 */
	public void update(SQLiteDatabase sqlDB, RetrieverObserver observer) {
		// The database and observer are replaced even while a run is in progress, and that running
		// thread uses the new ones for its remaining work and callbacks.
		_db = sqlDB;
		_observer = observer;

		if (!isInProgress()) {
			// Set before the thread starts, so a second call made before it runs starts no other
			_isInProgress = true;
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		boolean hasNetworkError = false;
		String message = null;

		_isInProgress = true;
		setProgress(0);

		/* Log the endpoint without its query so that tokens stay out of the log */
		String loggedEndpoint = getDataUrlEndpoint();
		int queryStart = loggedEndpoint != null ? loggedEndpoint.indexOf('?') : -1;
		Logger.debug(BASE_URL + (queryStart >= 0 ? loggedEndpoint.substring(0, queryStart) : loggedEndpoint));

		try {
			URL url = new URL(BASE_URL + getDataUrlEndpoint());
			_conn = (HttpURLConnection) url.openConnection();
			_conn.setDoInput(true);

			if (_conn != null) {
				int resCode = -1;
				try {
					// An IOException is only printed so resCode stays -1 and the loop below
					// retries up to twice; a failure during a retry reaches the outer catch.
					resCode = _conn.getResponseCode();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				if (_observer == null) {
					return;
				}

				/* Try up to two more times */
				int tries = 0;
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
					// getContentLength returns -1 when the server sends no length; progress then
					// computes as negative and no interim report is sent.
					int size = _conn.getContentLength();
					// For codes of 400 and above this throws, so those responses end in the
					// IOException catch.
					_in = _conn.getInputStream();

					if (_observer == null) {
						return;
					}

					if (resCode == HttpURLConnection.HTTP_OK) {
						parseResponse(_in, size, _observer);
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
			cleanUpConnection();
			_in = null;
			_conn = null;
			_isInProgress = false;
			// Progress drops back to 0 here even though the final callback below reports 100.
			setProgress(0);
		}

		if (_observer != null) {
			// The final callback passes 100 on success and on failure alike; only the flag tells
			// them apart.
			_observer.onResult(!hasNetworkError && message == null, 100);
		}
	}

	/**
	 * Cancels the current retrieve operation.
	 */
	public void cancelConnection() {
		_observer = null;
		cleanUpConnection();
	}

	/**
	 * Closes open streams & connections
	 */
	private void cleanUpConnection() {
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

	/**
	 * The JSON records are walked through and then inserted into the database
	 * @param in - the input stream to read the JSON encoded records from
	 * @param size - the content length of the response, used for progress reporting
	 * @param observer - the observer who is listening in
	 * @throws IOException - a broken or malformed stream; the table keeps its old rows and run
	 *         reports the failure
	 */
	@SuppressWarnings("unused")
	void parseResponse(
			InputStream in,
			int size,
			RetrieverObserver observer) throws IOException {
		Logger.debug("parseResponse");
		JsonReader jsonReader;
		int lastReportedProgress = 0;

		// The delete and all inserts share one transaction: if parsing throws, endTransaction runs
		// without setTransactionSuccessful and the old rows stay.
		_db.beginTransaction();
		try {
			_db.delete(getTableName(), null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Returns without reading the body; nothing is thrown to run.
			_db.endTransaction();
			return;
		}

		/* Wrap the input stream in one that can tell us how far we've read
		 * into the file
		 */
		PositionInputStream pin = new PositionInputStream(in);
		try {
			jsonReader = new JsonReader(new InputStreamReader(pin, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			jsonReader = new JsonReader(new InputStreamReader(pin));
		}

		try {
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				jsonReader.beginObject();
				ContentValues contentValues = parseObject(jsonReader);
				_db.insert(getTableName(), null, contentValues);
				jsonReader.endObject();

				if (_observer != null) {
					int pos = (int)pin.getPosition();
					// For 51200 bytes read out of 102400, progress is 50.
					_progress = (int)(((double)pos / (double)size) * 100d);

					// Reports only after a gain of at least 10 points: from 0, a reading of 12 is
					// reported, and the next report then needs 22. Interim callbacks pass success
					// false.
					if ((lastReportedProgress + 10) <= _progress) {
						lastReportedProgress = _progress;
						_observer.onResult(false, _progress);
					}
				}
			}
			jsonReader.endArray();

			// Reached only after the whole array is parsed, so a partial download never commits.
			_db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				_db.endTransaction();
				jsonReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isInProgress() {
		return _isInProgress;
	}

	public void setInProgress(boolean isInProgress) {
		_isInProgress = isInProgress;
	}

	public int getProgress() {
		return _progress;
	}

	public void setProgress(int progress) {
		_progress = progress;
	}

	/**
	 * Provides the table name to insert content values into
	 * @return String - the table name
	 */
	protected abstract String getTableName();
	
	/**
	 * Gets the data url endpoint.
	 *
	 * @return the data url endpoint
	 */
	protected abstract String getDataUrlEndpoint();
	
	
	protected abstract ContentValues parseObject(JsonReader reader) throws IOException;
	
	/**
	 * Counts the bytes passed through read and skip, so the position includes bytes
	 * InputStreamReader has buffered ahead of the JSON parser and can run slightly ahead of the
	 * parse.
	 */
	final public class PositionInputStream extends FilterInputStream {
		private long pos = 0; 
		private long mark = 0;

		/*
		 * Total number of bytes read so far on this stream
		 */

		/**
		 * Creates a PositionInputStream that counts the
		 * number of total bytes read from this input stream
		 */
		public PositionInputStream(InputStream in) {
			super(in);
		}

		/**
		 * Gets the total number of bytes read
		 * @return pos - the position
		 */
		public synchronized long getPosition() {
			return pos;
		}

		/**
		 * Reads one byte -1 returned  if no more
		 */
		@Override
		public synchronized int read() throws IOException {
			int b = super.read();
			// The -1 returned at end of stream is not counted.
			if (b >= 0)
				pos++;
			return b;
		}

		/**
		 * Reads up to len bytes -1 returned if no more
		 */
		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0)
				pos += n;
			return n;
		}

		/**
		 * Skips up to n bytes
		 */
		@Override
		public synchronized long skip(long skip) throws IOException {
			long n = super.skip(skip);
			if (n > 0)
				pos += n;
			return n;
		}

		/**
		 * Sets a mark at the current position
		 */
		@Override
		public synchronized void mark(int readlimit) {
			super.mark(readlimit);
			// Records the count with the mark so reset can restore it and reread bytes are not
			// counted twice.
			mark = pos;
		}

		/**
		 * Resets the stream back to the previous position
		 */
		@Override
		public synchronized void reset() throws IOException {
			if (!markSupported()) {
				throw new IOException("Mark not supported.");
			}
			super.reset();
			pos = mark;
		}
	}
}
