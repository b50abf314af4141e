/*
 * Runs a background worker that serves framework fetch requests either from stored bytes or
 * through the network, and turns response streams into models. handle receives published actions.
 * Fetch requests go to a normal or low-priority queue and wake the worker, while a clear-cache
 * action trims the cache and replaces the network helper. The worker takes one request at a time
 * and tries getFromCache. On a hit it runs processCached, which parses through processStream and
 * raises the result; on a miss it hands the request to the network helper. init must run before
 * any request arrives, because it creates the shared queues and starts the worker.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.AtomRssParser;
import com.zaldenex.framework11.parser.ICalendarParser;
import com.zaldenex.framework11.parser.IParser;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.parser.StringParser;
import com.zaldenex.framework11.parser.VCardParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * 
 * Servicio en segundo plano que atiende las peticiones del framework,
 * desde la cache o desde la red
 * 
 */
public abstract class AbstractBackend extends PubSub{
	/**
	 * Worker loop: the normal queue is drained before the low-priority one, so with A waiting in
	 * the normal queue and B in the low one, A is served first and B only once the normal queue is
	 * empty.
	 */
	private Thread mWorkThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				Request req = null;
				if (mWorkQueue.size() > 0) {
					req = (Request) mWorkQueue.elementAt(0);
					mWorkQueue.removeElementAt(0);
				} else if (mLowPriorityWorkQueue.size() > 0) {
					req = (Request) mLowPriorityWorkQueue.elementAt(0);
					mLowPriorityWorkQueue.removeElementAt(0);
				}
				
				if (req != null) {
					InputStream is = getFromCache(req);
					if (is == null) {						
						mNetwork.doNetwork(req);
					} else {						
						processCached(req, is);
					}				
				} else {
					// Emptiness is checked again under the same lock that handle holds while
					// notifying, so a request queued after the poll above is either seen here or
					// wakes the wait that follows.
					synchronized(mWorkThread) {
						try {					
							if (mWorkQueue.isEmpty() && mLowPriorityWorkQueue.isEmpty()) wait();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}	
			}			
		}
	};

	/**
	 * These references are static, so they are shared by every instance of any subclass, and the
	 * last init call decides which cache, network helper and queues are used.
	 */
	private static PubSub mBackend;
	private static Cache mCache;
	private static Network mNetwork;
	private static Vector mWorkQueue;
	private static Vector mLowPriorityWorkQueue;

	/**
	 * Inicializa las variables del framework
	 * @param backend
	 */
	protected void init(PubSub backend) {
		mBackend = backend;
		mCache = Cache.getInstance();
		mNetwork = new Network(backend);
		
		// The queues are created before the worker starts, because its loop reads them right away.
		AbstractBackend.mWorkQueue = new Vector();
		AbstractBackend.mLowPriorityWorkQueue = new Vector();
		
		// A Thread can be started only once, so a second init on the same instance throws
		// IllegalThreadStateException here.
		mWorkThread.start();
		register(C.ACTION_FETCH); // peticion
		register(C.ACTION_CLEAR_CACHE); // liberar cache
	}

	/* (non-Javadoc)
	 * @see com.zaldenex.framework11.service.PubSub#handle(int, int, com.zaldenex.framework11.model.Request)
	 */
	@Override
	protected void handle(int action, int type, Request req) {
		switch (action) {
		case C.ACTION_FETCH: // peticion
			// Only PRIORITY_MIN goes to the low queue; every other priority shares the normal one.
			if (req.getPriority() == Request.PRIORITY_MIN) { // prioridad baja
				mLowPriorityWorkQueue.addElement(req);
			} else {
				mWorkQueue.addElement(req);
			}
			synchronized(mWorkThread) {
				mWorkThread.notify();
			}
			break;

		case C.ACTION_CLEAR_CACHE: // liberar cache
			// Age stays 0 when there is no request, no payload, or the payload is not a decimal
			// number; a payload holding the text 3600 gives age 3600.
			long age = 0;

			if (req != null) {
				byte[] payload = req.getPayload();

				if (payload != null) {
					String s = new String(payload);

					try {
						age = Long.parseLong(s);
					} catch (Exception e) {
					}

					// The payload is cleared once it has been read as the age.
					req.setPayload((byte[]) null);
				}		    	
			}

			mCache.reclaim(age);
			// A fresh network helper is built after the cache is reclaimed, bound to the backend
			// saved by init.
			mNetwork = new Network(mBackend);
			break;

		}

	}
	/* (non-Javadoc)
	 * @see com.zaldenex.framework11.service.PubSub#processStream(com.zaldenex.framework11.model.Request, java.io.InputStream)
	 */
	@Override
	public synchronized IModel processStream(Request req, InputStream is) {
		IModel result = null;
		// The data type comes from the request or from sniffing the start of the stream, and the
		// cases below pick a parser for it; any type not listed, binary included, is read whole
		// into a BinaryModel.
		switch (getStreamDataType(req, is)) {
		case C.TYPE_ICALENDAR: // iCalendar
			ICalendarParser p0 = new ICalendarParser();
			result = p0.parse(is);
			break;		
		case C.TYPE_VCARD: // vCard
			VCardParser p = new VCardParser();
			result = p.parse(is);
			break;
		case C.TYPE_PLIST: // plist
			PlistParser p2 = new PlistParser();
			result = p2.parse(is);
			break;
		case C.TYPE_STRING: // texto
		case C.TYPE_XML: // XML
			StringParser p3 = new StringParser();
			result = p3.parse(is);
			break;
		case C.TYPE_JSON: // JSON
			JsonParser p5 = new JsonParser();
			// JSON and request-supplied parsers take the whole body as a string rather than as the
			// stream.
			result = p5.parse(StringParser.toString(is));
			break;
		case C.TYPE_RSS: // RSS
		case C.TYPE_ATOM: // Atom
			AtomRssParser p7 = new AtomRssParser();
			result = p7.parse(is);
			break;
		case C.TYPE_APP_PROVIDED: // parser propio de la peticion
			IParser parser = req.getParser();
			// When the request has no parser of its own, its body is parsed as plain text.
			if (parser == null){
				StringParser defaut = new StringParser();
				result = defaut.parse(is);
			}else{
				result = parser.parse(StringParser.toString(is));
			}
			break;
		case C.TYPE_NULL: // sin datos
			// An empty or unreadable stream still yields a model, built from an empty JSON object.
			JsonParser p6 = new JsonParser();			
			result =  p6.parse("{}");
			break;
		default:
			result = parseBinary(is);
			break;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.zaldenex.framework11.service.PubSub#addToCache(com.zaldenex.framework11.model.Request, java.lang.Object)
	 */
	@Override
	public synchronized void addToCache(Request req, Object obj){
		// Only stream results are stored; any other object is ignored.
		if (obj instanceof InputStream) {
			InputStream stream = (InputStream) obj;
			switch (req.getCacheFlag()) {
			case Request.CACHE_ONLY:
				break;			

			case Request.CACHE_NEVER:
				break;

			// Flags other than CACHE_ONLY and CACHE_NEVER store the stream under the request's
			// cache key, and nothing is stored when that key is null.
			default:
				String key = req.getCackeKey();

				if (key != null) {
					mCache.put(key, stream);
				}

				break;
			}
		}
	}
	/**
	 * Parsea el conjunto de bytes del InputStream y se guarda en un arreglo de bytes
	 * @param is
	 * @return Instancia de BinaryModel como IModel
	 */
	private static BinaryModel parseBinary(InputStream is) {
		BinaryModel result = null;

		if (is != null) {
			ByteArrayOutputStream baos = null;

			try {
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;

				// Copies in 8192-byte chunks until read returns 0 or -1.
				while ((count = is.read(buffer)) > 0) {
					baos.write(buffer, 0, count);
				}        

				result = new BinaryModel(baos.toByteArray());
				buffer = null;
			} catch (Throwable e) {
				U.closeOut(baos);
				return result;
			}

			U.closeOut(baos);
		}
		return result;
	}

	/**
	 * Deduce el tipo de datos a partir de los primeros bytes del stream
	 */
	private static int getStreamDataType(Request req, InputStream is) {
		int result = C.TYPE_NULL; // sin datos

		// A parser type set on the request, meaning any value above 0, skips sniffing.
		if (req.getParserType() > 0) {
			result = req.getParserType();
		} else {
			byte[] buffer = new byte[256];

			try {
				int count = is.read(buffer);

				if (count > 0) {
					// Markers are tried in order and the first hit wins: a head such as <?xml
					// version="1.0"?><rss is RSS, because rss is checked before <?xml.
					String s = new String(buffer).toLowerCase();

					if (s.indexOf("vcalendar") > 0) {
						result = C.TYPE_ICALENDAR;
					} else if (s.indexOf("vcard") > 0) {
						result = C.TYPE_VCARD;
					} else if (s.indexOf("rss") > 0) {
						result = C.TYPE_RSS;
					} else if (s.indexOf("<feed") > 0 || s.indexOf("atom") > 0) {
						result = C.TYPE_ATOM;
					} else if (s.indexOf("<plist") > 0) {
						result = C.TYPE_PLIST;
					} else if (s.indexOf("<?xml") > 0) {
						result = C.TYPE_XML;
					} else if ((s.indexOf('{') >= 0 || s.indexOf('[') >= 0) && !AbstractCacheBackend.hasZeroByte(buffer, count)) {
						result = C.TYPE_JSON;
					} else {
						result = C.TYPE_STRING; // texto

						for (int i = 0; i < count; i++) {
							if (buffer[i] == 0) {
								result = C.TYPE_BINARY; // binario
								break;
							}
						}					
					}				      
					// A request marked no-parse is read as text unless its bytes were found to be
					// binary.
					if( req.isNoParse() && (result != C.TYPE_BINARY) ){
						result = C.TYPE_STRING; 
					}
					// Rewinds so the chosen parser also sees the bytes consumed by the sniff; a
					// ByteArrayInputStream, as returned by getFromCache, rewinds to its start.
					is.reset();
				}
			} catch (Throwable t) {
			}

			buffer = null;
		}

		return result;
	}

	private void processCached(Request req, InputStream is) {
		U.d(req.getRequestId(), req, true);
		IModel model = processStream(req, is);
		Response resp = new Response(model);
		U.d(req.getRequestId(), resp, true);      
		// The parsed response is published as ACTION_FETCHED under the request id.
		raise(C.ACTION_FETCHED, req.getRequestId(), resp); // respuesta

	}

	private InputStream getFromCache(Request req) {
		InputStream result = null;

		// CACHE_NEVER always misses, so the worker goes to the network; CACHE_REPLACE reads the
		// cache only while there is no connectivity; every other flag, CACHE_ONLY included, tries
		// the cache.
		switch (req.getCacheFlag()) {
		case Request.CACHE_NEVER:
			break;

		case Request.CACHE_REPLACE: // solo si no hay conexion
			if (Network.hasConnectivity()) {
				break;
			}
			// intentional fall-through
		default:
			String key = req.getCackeKey();

			if (key != null) {
				byte[] bytes = mCache.getBytes(key);

				// A null return, from a null key or no stored bytes, sends the worker to the
				// network.
				if (bytes != null) {
					result = new ByteArrayInputStream(bytes);
				}
			}

			break;
		}

		return result;
	}

}
