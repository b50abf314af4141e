package com.zaldenex.framework11.service;

import com.zaldenex.framework11.AbstractBackend;
import com.zaldenex.framework11.AbstractCacheBackend;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric makes a new application, and so a new Backend and CacheBackend, for every test,
 * while PubSub's subscriptions are static: the earlier tests' backends would each take every
 * request again, and their worker threads would take from the queues they share with the new one.
 * This unsubscribes all but the newest backend of each kind and waits until their worker threads
 * are parked; they then wait for ever, as nothing notifies them any more.
 */
public final class StaleBackends {

    private StaleBackends() {
    }

    public static void drop() {
        List<PubSub> stale = new ArrayList<>();
        PubSub newestBackend = null;
        PubSub newestCacheBackend = null;
        synchronized (PubSub.mClients) {
            for (Object o : PubSub.mClients) {
                PubSub client = ((PubSub.Client) o).client;
                if (client instanceof AbstractBackend && client != newestBackend) {
                    if (newestBackend != null) {
                        stale.add(newestBackend);
                    }
                    newestBackend = client;
                } else if (client instanceof AbstractCacheBackend && client != newestCacheBackend) {
                    if (newestCacheBackend != null) {
                        stale.add(newestCacheBackend);
                    }
                    newestCacheBackend = client;
                }
            }
        }
        for (PubSub client : stale) {
            client.unregister();
            Thread worker = ReflectionHelpers.getField(client, "mWorkThread");
            long end = System.currentTimeMillis() + 5000;
            while (worker.isAlive() && worker.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
    }
}
