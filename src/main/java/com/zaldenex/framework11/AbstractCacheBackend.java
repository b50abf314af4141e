/*
 * Runs a background worker that answers ACTION_FETCH_CACHE requests with models kept in the cache
 * as hashtables, and falls back to the network when none is found. handle queues each request by
 * priority and wakes the worker. The worker looks the request up through getFromCacheImodel, then
 * either raises ACTION_FETCHED with a JsonModel built from the stored table or passes the request
 * to the network helper. processStream and the sniffing in getStreamDataType turn raw streams into
 * models, and addToCache stores hashtable results so that later lookups can hit. init must be
 * called first, since it creates the queues and starts the worker.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.CacheBackend;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.AtomRssParser;
import com.zaldenex.framework11.parser.ICalendarParser;
import com.zaldenex.framework11.parser.IParser;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.parser.StringParser;
import com.zaldenex.framework11.parser.VCardParser;
import com.zaldenex.framework11.service.CachePubSub;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Servicio en segundo plano compatible con el cache del framework
 * 
 */
public abstract class AbstractCacheBackend extends CachePubSub{
	/**
	 * Serves the normal queue first and the low-priority queue only once the normal one is empty.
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
					// A cache hit is raised directly as a Response, without going through
					// processStream.
					IModel model = getFromCacheImodel(req);
					if (model == null) {
						//Si no se encuentra en cache, se pide a la red
						mNetwork.doNetwork(req);						
					} else {
						//Si se almaceno en cache, se retorna la respuesta
						Response resp = new Response(model);
						U.d(req.getRequestId() , resp, true);		    	
						raise(C.ACTION_FETCHED, req.getRequestId(), resp); // respuesta
					}				
				} else {
					synchronized(mWorkThread) {
						try {					
							// Rechecked under the lock that handle uses for notify, so a request
							// queued after the poll is not left waiting.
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
	 * Unlike AbstractBackend, these are per-instance and protected, so each subclass instance has
	 * its own queues, cache reference and network helper.
	 */
	protected PubSub mBackend;
	protected Cache mCache;
	protected AbstractNetwork mNetwork;
	protected Vector mWorkQueue;
	protected Vector mLowPriorityWorkQueue;

	protected void init(CacheBackend backend) {
		mBackend = backend;
		mCache = Cache.getInstance();
		mNetwork = new Network(backend);		
		mWorkQueue = new Vector();
		mLowPriorityWorkQueue = new Vector();		
		// The queues exist before the worker starts; calling init twice on one instance throws
		// IllegalThreadStateException from start.
		mWorkThread.start();
		register(C.ACTION_FETCH_CACHE); // peticion de IModel
	}

	@Override
	protected void handle(int action, int type, Request req) {
		switch (action) {
		case C.ACTION_FETCH_CACHE: // peticion de IModel
			// Only PRIORITY_MIN counts as low priority; all other priorities go to the normal
			// queue.
			if (req.getPriority() == Request.PRIORITY_MIN) { // prioridad baja
				mLowPriorityWorkQueue.addElement(req);
			} else {
				mWorkQueue.addElement(req);
			}
			synchronized(mWorkThread) {
				mWorkThread.notify();
			}
			break;
		}

	}
	@Override
	public synchronized IModel processStream(Request req, InputStream is) {
		IModel result = null;
		// Same dispatch as AbstractBackend: a parser type set on the request, or else the sniffed
		// type, selects the parser, and unlisted types, binary among them, become a BinaryModel.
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
			result = p5.parse(StringParser.toString(is));
			break;
		case C.TYPE_RSS: // RSS
		case C.TYPE_ATOM: // Atom
			AtomRssParser p7 = new AtomRssParser();
			result = p7.parse(is);
			break;
		case C.TYPE_APP_PROVIDED: // parser propio de la peticion
			IParser parser = req.getParser();
			if (parser == null){
				StringParser defaut = new StringParser();
				result = defaut.parse(is);
			}else{
				result = parser.parse(StringParser.toString(is));
			}
			break;
		// An empty stream gives a model parsed from an empty JSON object instead of null.
		case C.TYPE_NULL: // sin datos
			JsonParser p6 = new JsonParser();			
			result =  p6.parse("{}");
			break;
		default:
			result = parseBinary(is);
			break;
		}
		return result;
	}

	private static BinaryModel parseBinary(InputStream is) {
		BinaryModel result = null;

		if (is != null) {
			ByteArrayOutputStream baos = null;

			try {
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;

				// Reads 8192-byte chunks until read returns 0 or -1; a failure returns null.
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

		// Any parser type above 0 set on the request wins over sniffing.
		if (req.getParserType() > 0) {
			result = req.getParserType();
		} else {
			byte[] buffer = new byte[256];

			try {
				int count = is.read(buffer);

				if (count > 0) {
					// Up to 256 lowercased bytes are checked for markers in order, and the first
					// hit wins; text holding both vcard and rss is vCard, since vcard is tested
					// first.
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
					} else if ((s.indexOf('{') >= 0 || s.indexOf('[') >= 0) && !hasZeroByte(buffer, count)) {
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
					if( req.isNoParse() && (result != C.TYPE_BINARY) ){
						result = C.TYPE_STRING; 
					}
					// Rewinds so the parser sees the whole stream, including the sniffed bytes.
					is.reset();
				}
			} catch (Throwable t) {
			}
			buffer = null;
		}

		return result;
	}

	/**
	 * Checks only the first count bytes, so leftover buffer bytes after a short read are ignored;
	 * AbstractBackend calls it too, from the same package.
	 */
	static boolean hasZeroByte(byte[] buffer, int count) {
		for (int i = 0; i < count; i++) {
			if (buffer[i] == 0) {
				return true;
			}
		}
		return false;
	}

	private IModel getFromCacheImodel(Request req) {
		IModel result = null;
		switch (req.getCacheFlag()) {
		case Request.CACHE_NEVER:
			break;

		// With connectivity, CACHE_REPLACE skips the cache; without it, the flag falls through to
		// the lookup used by every flag other than CACHE_NEVER.
		case Request.CACHE_REPLACE: //No hay conexion=> intentional fall-through
			if(Network.hasConnectivity()){
				break;
			}
		default:
			result = processCachedImodel(req);
			break;
		}
		return result;
	}


	@Override
	public IModel processCachedImodel(Request req) {
		IModel result = null;
		String key = req.getCackeKey();
		// A null key or a key absent from the cache gives null, which makes the worker go to the
		// network.
		if(key != null && mCache.contains(key)){
			Hashtable table = mCache.getHashtable(req.getCackeKey());        	 
			// The stored hashtable is wrapped as a JsonModel, which is the model type every cache
			// hit here returns.
			JsonModel jsonModel = new JsonModel(table);    	 
			result = jsonModel;
		}
		return result;
	}

	@Override
	public synchronized void addToCache(Request req, Object obj){
		try{
			// Only hashtable results are stored; streams and other objects are ignored.
			if (obj instanceof Hashtable) {
				Hashtable table = (Hashtable) obj;
				switch (req.getCacheFlag()) {
				case Request.CACHE_ONLY:
					break;			
				case Request.CACHE_NEVER:
					break;
				default:
					// Any old entry under the key is deleted before the new table is put.
					if (mCache.contains(req.getCackeKey())) {
						mCache.delete(req.getCackeKey());
					}        	
					mCache.put(req.getCackeKey(), table);
					break;
				}
			}
		}catch(Exception e){
		}

	}

}
