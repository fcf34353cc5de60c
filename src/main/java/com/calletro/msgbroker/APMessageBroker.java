package com.calletro.msgbroker;

import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.APLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners register for int event ids and are told, in the order they
 * registered, when an event of that id is fired.
 */
public class APMessageBroker {

    private static final String TAG = APMessageBroker.class.getSimpleName();

    private static final APMessageBroker instance = new APMessageBroker();

    private final Map<Integer, List<IAPBrokerListener>> listeners = new HashMap<>();

    private APMessageBroker() {
    }

    /**
     * The broker.
     */
    public static APMessageBroker getInstance() {
        return instance;
    }

    /**
     * Registers the listener for the event id; a listener is registered once per id.
     */
    public synchronized void addListener(int eventId, IAPBrokerListener listener) {
        if (listener == null) {
            return;
        }
        List<IAPBrokerListener> eventListeners = listeners.get(eventId);
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
            listeners.put(eventId, eventListeners);
        }
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    /**
     * Unregisters the listener from the event id.
     */
    public synchronized void removeListener(int eventId, IAPBrokerListener listener) {
        List<IAPBrokerListener> eventListeners = listeners.get(eventId);
        if (eventListeners != null) {
            eventListeners.remove(listener);
            if (eventListeners.isEmpty()) {
                listeners.remove(eventId);
            }
        }
    }

    /**
     * Tells every listener of the event id, on the calling thread. Listeners may add or remove
     * listeners while being told.
     */
    public void fireNotificationsByType(int eventId, Object data) {
        List<IAPBrokerListener> eventListeners;
        synchronized (this) {
            List<IAPBrokerListener> registered = listeners.get(eventId);
            eventListeners = registered != null ? new ArrayList<>(registered) : new ArrayList<IAPBrokerListener>();
        }
        APLogger.debug(TAG, "Event " + eventId + " to " + eventListeners.size() + " listeners");
        for (IAPBrokerListener listener : eventListeners) {
            listener.onBrokerEventOccurred(eventId, data);
        }
    }
}
