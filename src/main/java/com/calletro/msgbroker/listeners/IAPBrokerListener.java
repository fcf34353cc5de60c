package com.calletro.msgbroker.listeners;

/**
 * A listener of message broker events.
 */
public interface IAPBrokerListener {

    /**
     * Called when an event the listener registered for is fired.
     *
     * @param eventId the event id
     * @param data    the data fired with the event, may be null
     */
    void onBrokerEventOccurred(Integer eventId, Object data);
}
