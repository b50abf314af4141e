/*
 * Fetches a request's content and hands the result to a PubSub backend. doNetwork gets a stream
 * from getInputStream, which sends http URIs to the subclass's getHttpStream and loads all other
 * URIs as classpath resources. The stream is then buffered so it supports mark, and re-encoded to
 * the default encoding when another encoding is detected. The backend caches the stream unless it
 * is a CacheBackend, parses it into a model, and raises ACTION_FETCHED with a Response that holds
 * either the model or the last error fields. authorize is a helper for subclasses that adds token
 * or Basic credentials to a request.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.CacheBackend;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class AbstractNetwork {
	/**
	 * Read by doNetwork every time it builds an error Response; getInputStream sets them for
	 * cache-only requests.
	 */
	protected int mLastErrorCode;
	protected String mLastErrorText;

	private PubSub mBackend;

	public AbstractNetwork(PubSub backend) {
		mBackend = backend;
	}

	protected void doNetwork(Request req) {
		U.d(req.getRequestId(), req, false);
		InputStream is = getInputStream(req);
		Response resp = null;
		if (is != null) {
			// The backend receives the same stream instance for both caching and parsing.
			if (!(mBackend instanceof CacheBackend)) {
				// No need to cache back when handler is a CacheBackend.
				// i.e. We are processing the contents of the cache itself.
				mBackend.addToCache(req, is);
			}
			IModel model = mBackend.processStream(req, is);
			if (model != null) {
				resp = new Response(model);
				resp.setRequest(req);
				mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
			} else {
				// A null model means parsing failed, so the response carries the last recorded
				// error instead.
				resp = new Response(mLastErrorText, mLastErrorCode);
				resp.setRequest(req);
				mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
			}
		} else {
			resp = new Response(mLastErrorText, mLastErrorCode);
			resp.setRequest(req);
			mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
		}
		U.d(req.getRequestId(), resp, false);
	}

	private InputStream getInputStream(Request req) {
		InputStream rc = null;
		if (req != null && req.getUri() != null) {
			// When POST caching is disabled, a POST with a payload is set to CACHE_NEVER, which
			// changes the caller's Request object.
			if (!C.CACHE_POST_REQUESTS) {
				// POST request with a payload: always fetch
				if (req.getRequestType() == Request.TYPE_POST) {
					if (req.getPayload() != null) {
						req.setCacheFlag(Request.CACHE_NEVER);
					}
				}
			}
			// Cache-only request
			if (req.getCacheFlag() == Request.CACHE_ONLY) {
				mLastErrorCode = 996;
				mLastErrorText = "NOT CACHED";
			} else {
				if (req.getUri().toLowerCase().startsWith("http")) {
					rc = getHttpStream(req);
				} else {
					rc = getClass().getResourceAsStream(req.getUri());
				}
				if (rc != null) {
					// Mark support is ensured before the encoding is inspected and before the
					// stream is passed on.
					rc = getMarkSupportedInputStream(rc);
					String enc = U.getContentEncoding(rc);
					if (!C.DEFAULT_ENCODING.equals(enc)) {
						rc = transcode(rc, enc);
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Returns a mark-capable stream unchanged and null for null. Any other stream is read fully
	 * into memory in 8192-byte chunks, then closed, and replaced by a ByteArrayInputStream.
	 */
	protected InputStream getMarkSupportedInputStream(InputStream is) {
		InputStream rc = null;
		if (is != null) {
			if (!is.markSupported()) {
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					int c = 0;
					try {
						while ((c = is.read(b)) > 0) {
							baos.write(b, 0, c);
						}
					} catch (Exception e) {
						// Keep whatever was read before the failure
					} finally {
						// This runs in finally, so if a read fails the result still holds the
						// bytes read before the failure.
						rc = new ByteArrayInputStream(baos.toByteArray());
						b = null;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					U.closeOut(baos);
					// The original stream is closed here, so callers must use only the returned
					// stream.
					U.closeIn(is);
				}
			} else {
				rc = is;
			}
		}
		return rc;
	}

	/**
	 * Decodes characters using enc and re-encodes them as DEFAULT_ENCODING, all in memory. An
	 * IOException, including an unsupported encoding name, returns null.
	 */
	private InputStream transcode(InputStream is, String enc) {
		InputStream rc = null;
		if (is != null) {
			InputStreamReader rdr = null;
			ByteArrayOutputStream baos = null;
			OutputStreamWriter wtr = null;
			char[] chars = new char[8192];
			try {
				baos = new ByteArrayOutputStream();
				rdr = new InputStreamReader(is, enc);
				wtr = new OutputStreamWriter(baos, C.DEFAULT_ENCODING);
				int c = 0;
				while ((c = rdr.read(chars)) > 0) {
					wtr.write(chars, 0, c);
				}
				// The writer buffers its output, so it must be flushed before toByteArray or the
				// tail of the text is lost.
				wtr.flush();
				rc = new ByteArrayInputStream(baos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (wtr != null)
					try {
						wtr.close();
					} catch (IOException e) {
					}
				if (rdr != null)
					try {
						rdr.close();
					} catch (IOException e) {
					}
				U.closeOut(baos);
				U.closeIn(is);
			}
		}
		return rc;
	}

	protected String authorize(Request r) {
		String rc = null;
		if (r != null) {
			rc = r.getUri();
			Credentials c = r.getCredentials();
			if (c != null) {
				// 1: token credentials, 2: basic credentials
				if (c.getType() == Credentials.SSO) {
					String t = c.getToken();
					// No token is added if the URI already contains "token=".
					if (t != null && rc.indexOf("token=") < 0) {
						if (rc.indexOf('?') > 0) {
							rc += "&token=" + U.URLEncode(t);
						} else {
							rc += "?token=" + U.URLEncode(t);
						}
					}
				} else if (c.getType() == Credentials.BASIC) {
					if (c.getUser() != null && c.getPassword() != null) {
						String s = U.b64Encode(c.getUser() + ":" + c.getPassword());
						r.addProperty("Authorization", "Basic " + s);
					}
				}
			}
		}
		return rc;
	}

	/**
	 * A null return makes doNetwork raise an error built from mLastErrorCode and mLastErrorText.
	 */
	abstract protected InputStream getHttpStream(Request req);
}
