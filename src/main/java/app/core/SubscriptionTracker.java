package app.core;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards to the delegate and remembers each name and handler pair, so unregisterAll can undo
 * every registration made through this tracker.
 */
public final class SubscriptionTracker implements JsEventSender, JsHandlerRegistry {
    public final JsHandlerRegistry delegate;
    public final HashSet registeredListeners;

    public SubscriptionTracker(JsHandlerRegistry parent) {
        this.delegate = parent;
        this.registeredListeners = new HashSet();
    }

    @Override
    public final void registerListener(String str, final EventHandler handler) {
        this.delegate.registerListener(str, handler);
        // SimpleEntry equality compares both key and value. Registering the same pair twice keeps
        // one entry, and removing with an equal pair finds it.
        this.registeredListeners.add(new AbstractMap.SimpleEntry(str, handler));
    }

    @Override
    public void dispatchEvent(String s, JSONObject jSONObject) {
        JsEventSenders.dispatch(this, s, jSONObject);
    }

    @Override
    public void sendEventJson(String s, JSONObject jSONObject) {
        JsEventSenders.sendJson(this, s, jSONObject);
    }

    public final void unregisterAll() {
        for (Object obj : this.registeredListeners) {
            Map.Entry entry = (Map.Entry) obj;
            StringBuilder sb = new StringBuilder("Unregistering eventhandler: ");
            EventHandler value = (EventHandler) ((Map.Entry) obj).getValue();
            sb.append(value.toString());
            r5.AdLog.verbose(sb.toString());
            this.delegate.unregisterListener((String) entry.getKey(), (EventHandler) entry.getValue());
        }
        // Cleared only after the loop, because removing from the set while iterating over it would
        // throw.
        this.registeredListeners.clear();
    }

    @Override
    public void evaluateJavascript(String str) {
        this.delegate.evaluateJavascript(str);
    }

    @Override
    public void sendEventString(String s, String s1) {
        JsEventSenders.sendString(this, s, s1);
    }

    @Override
    public void sendEventMap(String s, Map map) {
        JsEventSenders.sendMap(this, s, map);
    }

    @Override
    public final void unregisterListener(String str, final EventHandler handler) {
        // The delegate is told first, then the local record is dropped.
        this.delegate.unregisterListener(str, handler);
        this.registeredListeners.remove(new AbstractMap.SimpleEntry(str, handler));
    }
}
