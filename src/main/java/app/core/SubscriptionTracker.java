/*
 * Decorates a JsHandlerRegistry so that every listener registered through it is also recorded,
 * which lets unregisterAll remove exactly those listeners from the delegate in one call.
 * Registration and removal go to the delegate first and then update the recorded set. Event
 * sending is routed through JsEventSenders with this tracker as the sender, and evaluateJavascript
 * is forwarded unchanged.
 */
package app.core;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public final class SubscriptionTracker implements JsEventSender, JsHandlerRegistry {
    public final JsHandlerRegistry delegate;
    /**
     * Holds SimpleEntry pairs of event name and handler; SimpleEntry compares by key and value, so
     * registering the same pair twice keeps a single entry.
     */
    public final HashSet registeredListeners;

    public SubscriptionTracker(JsHandlerRegistry parent) {
        this.delegate = parent;
        this.registeredListeners = new HashSet();
    }

    @Override
    public final void registerListener(String eventName, final EventHandler handler) {
        this.delegate.registerListener(eventName, handler);
        this.registeredListeners.add(new AbstractMap.SimpleEntry(eventName, handler));
    }

    @Override
    public void dispatchEvent(String eventName, JSONObject eventData) {
        JsEventSenders.dispatch(this, eventName, eventData);
    }

    @Override
    public void sendEventJson(String eventName, JSONObject eventData) {
        JsEventSenders.sendJson(this, eventName, eventData);
    }

    /**
     * The set is cleared after the loop rather than entries being removed inside it, which avoids
     * changing the HashSet while iterating over it.
     */
    public final void unregisterAll() {
        for (Object obj : this.registeredListeners) {
            Map.Entry entry = (Map.Entry) obj;
            StringBuilder sb = new StringBuilder("Unregistering eventhandler: ");
            EventHandler value = (EventHandler) entry.getValue();
            sb.append(value.toString());
            r5.AdLog.verbose(sb.toString());
            this.delegate.unregisterListener((String) entry.getKey(), (EventHandler) entry.getValue());
        }
        this.registeredListeners.clear();
    }

    @Override
    public void evaluateJavascript(String js) {
        this.delegate.evaluateJavascript(js);
    }

    @Override
    public void sendEventString(String eventName, String eventData) {
        JsEventSenders.sendString(this, eventName, eventData);
    }

    @Override
    public void sendEventMap(String eventName, Map eventData) {
        JsEventSenders.sendMap(this, eventName, eventData);
    }

    @Override
    public final void unregisterListener(String eventName, final EventHandler handler) {
        this.delegate.unregisterListener(eventName, handler);
        // A fresh SimpleEntry equals the stored one when name and handler are equal, so this
        // removes the recorded pair.
        this.registeredListeners.remove(new AbstractMap.SimpleEntry(eventName, handler));
    }
}
