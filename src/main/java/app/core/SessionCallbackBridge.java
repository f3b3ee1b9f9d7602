/*
 * Implements the MeasurementProxyStub calls by forwarding each one to the h7.MeasurementApi given
 * at construction, passing the arguments through and returning its result unchanged. It holds no
 * state beyond that reference. Only registerCallback and onSetCurrentScreen change an argument:
 * they unwrap a t6.WrappedObject before forwarding, and a null wrapper is forwarded as null.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class SessionCallbackBridge extends MeasurementProxyStub {
    /**
     * Every method delegates here, so a null reference makes each call throw NullPointerException.
     */
    public final h7.MeasurementApi remote;

    public SessionCallbackBridge(h7.MeasurementApi remote) {
        this.remote = remote;
    }

    @Override
    public void setConsent(Bundle bundle) {
        this.remote.setConsent(bundle);
    }

    @Override
    public void clearConditionalUserProperty(String origin, String name, Bundle bundle) {
        this.remote.clearConditionalUserProperty(origin, name, bundle);
    }

    @Override
    public void registerCallback(String packageName, String eventName, t6.WrappedObject callback) {
        // The callback is unwrapped through t6.ObjectWrappers and passed on as the unwrapped
        // object; the null check keeps a missing callback from reaching unwrap.
        this.remote.registerCallback(packageName, eventName, callback != null ? t6.ObjectWrappers.unwrap(callback) : null);
    }

    @Override
    public void beginAdUnitExposure(String adUnitId) {
        this.remote.beginAdUnitExposure(adUnitId);
    }

    @Override
    public List getConditionalUserProperties(String origin, String name) {
        return this.remote.getConditionalUserProperties(origin, name);
    }

    @Override
    public void performAction(Bundle bundle) {
        this.remote.performAction(bundle);
    }

    @Override
    public void endAdUnitExposure(String adUnitId) {
        this.remote.endAdUnitExposure(adUnitId);
    }

    @Override
    public String getAppIdOrigin() {
        return this.remote.getAppIdOrigin();
    }

    @Override
    public long generateEventId() {
        return this.remote.generateEventId();
    }

    @Override
    public String getAppInstanceId() {
        return this.remote.getAppInstanceId();
    }

    @Override
    public String getCurrentScreenName() {
        return this.remote.getCurrentScreenName();
    }

    @Override
    public String getGmpAppId() {
        return this.remote.getGmpAppId();
    }

    @Override
    public String getCurrentScreenClass() {
        return this.remote.getCurrentScreenClass();
    }

    @Override
    public void setConditionalUserProperty(Bundle bundle) {
        this.remote.setConditionalUserProperty(bundle);
    }

    @Override
    public void onSetCurrentScreen(t6.WrappedObject activityWrapper, String screenName, String screenClass) {
        // The unwrapped object is cast to Activity, so a wrapper around anything else throws
        // ClassCastException here.
        this.remote.onSetCurrentScreen(activityWrapper != null ? (Activity) t6.ObjectWrappers.unwrap(activityWrapper) : null, screenName, screenClass);
    }

    @Override
    public Map getUserProperties(String origin, String name, boolean includeInternal) {
        return this.remote.getUserProperties(origin, name, includeInternal);
    }

    @Override
    public void logEvent(String origin, String eventName, Bundle eventParams) {
        this.remote.logEvent(origin, eventName, eventParams);
    }

    @Override
    public Bundle performActionWithResponse(Bundle bundle) {
        // The result Bundle comes straight from the remote, so whatever it returns, null included,
        // reaches the caller.
        return this.remote.performActionWithResponse(bundle);
    }

    @Override
    public int getMaxUserPropertyLength(String name) {
        return this.remote.getMaxUserPropertyLength(name);
    }
}
