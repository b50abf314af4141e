/*
 * Sends one Request over HttpURLConnection and hands back its whole body as an in-memory stream.
 * getHttpStream checks hasConnectivity first, then builds the URL with authorize, adds Basic
 * credentials to the request's properties, copies every property as a header, writes any POST
 * payload, and reads a 2xx body to the end. mLastErrorCode and mLastErrorText are reset at the
 * start of each call, so they describe only the latest request.
 */
package com.zaldenex.framework11.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenex.framework11.AbstractNetwork;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HTTP client of the backend. A failure never throws: it leaves its code and text in
 * mLastErrorCode and mLastErrorText and gives a null stream.
 */
public class Network extends AbstractNetwork {

	public Network(PubSub backend) {
		super(backend);
	}

	/**
	 * Whether the platform reports a connected network. Without a context, or on any failure,
	 * the request is tried anyway.
	 */
	public static boolean hasConnectivity() {
		try {
			// A missing Util.APP_CONTEXT or connectivity service throws here, and the catch then
			// reports true.
			ConnectivityManager cm = (ConnectivityManager) Util.APP_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Throwable t) {
			return true;
		}
	}

	@Override
	protected InputStream getHttpStream(Request req) {
		mLastErrorCode = 0;
		mLastErrorText = null;
		if (!hasConnectivity()) {
			// 999 marks each no-route case: no network here, and an unknown host or a refused
			// connection below.
			mLastErrorCode = 999;
			mLastErrorText = "No network";
			return null;
		}
		HttpURLConnection conn = null;
		try {
			String url = authorize(req);
			Credentials cr = req.getCredentials();
			if (cr != null && cr.getType() == Credentials.DOMAIN_AUTHENTICATION && cr.getClientUser() != null
					&& cr.getClientPassword() != null) {
				// Only DOMAIN_AUTHENTICATION with both user and password set adds this header. It
				// goes into the request's own properties, so the loop below sends it along with
				// the rest.
				req.addProperty("Authorization", "Basic " + U.b64Encode(cr.getClientUser() + ":" + cr.getClientPassword()));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((int) C.CONNECTION_TIMEOUT);
			// A getTimeoutSeconds of 30 gives a 30000 ms read timeout; zero or less falls back to
			// C.CONNECTION_TIMEOUT.
			conn.setReadTimeout(req.getTimeoutSeconds() > 0 ? req.getTimeoutSeconds() * 1000 : (int) C.CONNECTION_TIMEOUT);
			Hashtable props = req.getProperties();
			if (props != null) {
				Enumeration keys = props.keys();
				while (keys.hasMoreElements()) {
					String k = (String) keys.nextElement();
					conn.setRequestProperty(k, String.valueOf(props.get(k)));
				}
			}
			if (req.getRequestType() == Request.TYPE_POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] payload = req.getPayload();
				OutputStream os = conn.getOutputStream();
				if (payload != null) {
					os.write(payload);
				}
				U.closeOut(os);
			}
			int code = conn.getResponseCode();
			// The status is stored even on success, so a good call leaves mLastErrorCode at, for
			// example, 200 with mLastErrorText null.
			mLastErrorCode = code;
			if (code < 200 || code > 299) {
				// A 404 without a reason phrase leaves the text "HTTP 404".
				mLastErrorText = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
				return null;
			}
			InputStream is = conn.getInputStream();
			// The body is copied whole into memory because finally disconnects before the caller
			// reads the returned stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int c;
			while ((c = is.read(b)) > 0) {
				baos.write(b, 0, c);
			}
			U.closeIn(is);
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (SocketTimeoutException e) {
			mLastErrorCode = C.ERROR_TIMEOUT;
			mLastErrorText = e.getMessage();
		} catch (UnknownHostException e) {
			mLastErrorCode = 999;
			mLastErrorText = e.getMessage();
		} catch (ConnectException e) {
			mLastErrorCode = 999;
			mLastErrorText = e.getMessage();
		} catch (Throwable t) {
			mLastErrorCode = C.ERROR_SERVICE;
			mLastErrorText = t.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
