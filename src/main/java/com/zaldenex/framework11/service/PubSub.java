package com.zaldenex.framework11.service;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Process-wide publish/subscribe bus. An instance subscribes to an action with register(); every
 * raise of that action is handed, on the raising thread, to each instance registered for it. The
 * type is the tracker that lets subscribers tell their own replies apart.
 */
public class PubSub {

	/** One subscription: an action and the instance that receives it. */
	static class Client {
		int action;
		PubSub client;

		Client(int action, PubSub client) {
			this.action = action;
			this.client = client;
		}
	}

	/** Every subscription of the process, shared by all instances. */
	static Vector mClients = new Vector();

	public void register(int action) {
		synchronized (mClients) {
			for (int i = 0; i < mClients.size(); i++) {
				Client c = (Client) mClients.elementAt(i);
				if (c.client == this && c.action == action) {
					return;
				}
			}
			mClients.addElement(new Client(action, this));
		}
	}

	public void unregister(int action) {
		synchronized (mClients) {
			for (int i = mClients.size() - 1; i >= 0; i--) {
				Client c = (Client) mClients.elementAt(i);
				if (c.client == this && c.action == action) {
					mClients.removeElementAt(i);
				}
			}
		}
	}

	public void unregister() {
		synchronized (mClients) {
			for (int i = mClients.size() - 1; i >= 0; i--) {
				if (((Client) mClients.elementAt(i)).client == this) {
					mClients.removeElementAt(i);
				}
			}
		}
	}

	public void raise(int action) {
		raise(action, 0, (Request) null);
	}

	/**
	 * Raises the request under its own id, or under a new random one when it has none.
	 * @return the tracker the reply will carry
	 */
	public int raise(int action, Request req) {
		int id = (req != null && req.getRequestId() != 0) ? req.getRequestId()
				: new Random().nextInt(Integer.MAX_VALUE);
		raise(action, id, req);
		return id;
	}

	/**
	 * The request is stamped with the tracker, so the reply is raised under the same one.
	 */
	public void raise(int action, int type, Request req) {
		if (req != null) {
			req.setRequestId(type);
		}
		Object[] cs = snapshot();
		for (int i = 0; i < cs.length; i++) {
			Client c = (Client) cs[i];
			if (c.action == action) {
				try {
					c.client.handle(action, type, req);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	public void raise(int action, int type, Response resp) {
		send(action, type, resp);
	}

	protected void send(int action, int type, Response resp) {
		Object[] cs = snapshot();
		for (int i = 0; i < cs.length; i++) {
			Client c = (Client) cs[i];
			if (c.action == action) {
				try {
					c.client.handle(action, type, resp);
				} catch (Throwable t) {
					// A failing client does not stop delivery to the remaining clients.
					t.printStackTrace();
				}
			}
		}
	}

	protected void handle(int action, int type, Request req) {
	}

	protected void handle(int action, int type, Response resp) {
	}

	public IModel processStream(Request req, InputStream is) {
		return null;
	}

	public void addToCache(Request req, Object obj) {
	}

	private static Object[] snapshot() {
		synchronized (mClients) {
			return mClients.toArray();
		}
	}
}
