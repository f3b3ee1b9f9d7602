/*
 * Collects one adapter response info per ad response, keyed by impression id or request id
 * depending on a client flag, and keeps the same entries both in a lookup map and in an ordered
 * list. Responses are first inserted with zero latency and no error. Later calls to updateResponse
 * fill in download time and error, and may mark one entry as active. replaceResponses swaps one
 * entry for several in the same list slot. Insertion and replacement are synchronized on this
 * object, so the map and the list change together.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class AdapterResponseCollector {
    /**
     * Set by setRequestInfo and passed into every CollectedResponseInfo that buildRequestInfo
     * creates.
     */
    public AdRequestInfo requestInfo = null;
    /**
     * Holds the first response for which updateResponse found a matching entry, not the first one
     * inserted; it stays null until then.
     */
    public AdResponse firstResponse = null;
    /**
     * Assigned only by updateResponse when shouldUpdateAdapterResponseInfo is true and
     * loadedAdapterInfoEnabled is on; otherwise it keeps its current value, which starts as null.
     */
    public p5.AdapterResponseParcel activeResponseInfo = null;
    // Key is the primary key of the info, which can either be the request
    // id or the response impression id, dependent on FF settings.
    public final Map responseInfos = Collections.synchronizedMap(new HashMap());
    // List is used to control insertion and ordering.
    public final List responseList = Collections.synchronizedList(new ArrayList());
    public final String sessionId;

    public AdapterResponseCollector(String sessionId) {
        this.sessionId = sessionId;
    }

    @Nullable
    public final p5.AdapterResponseParcel getActiveResponseInfo() {
        return this.activeResponseInfo;
    }

    /**
     * Builds a new info object from the current fields on each call; firstResponse and requestInfo
     * may still be null if no update or setRequestInfo has happened yet.
     */
    public final CollectedResponseInfo buildRequestInfo() {
        return new CollectedResponseInfo(this.firstResponse, "", this, this.requestInfo, this.sessionId);
    }

    /**
     * Returns the live synchronized list, not a copy; a caller iterating it must synchronize on
     * the list itself, as Collections.synchronizedList requires.
     */
    public final List getResponses() {
        return this.responseList;
    }

    /**
     * Appends at the current end; with three entries, for example, the new one goes to index 3.
     */
    public final void addResponse(AdResponse response) {
        insertResponse(response, this.responseList.size());
    }

    /**
     * Records latency and error for an already inserted response without making it the active
     * entry.
     */
    public final void addResponseWithTime(AdResponse response, long timeDownloaded, @Nullable p5.AdErrorParcel error) {
        updateResponse(response, timeDownloaded, error, false);
    }

    /**
     * Runs the same update, but asks updateResponse to make this entry the active one when the
     * flag allows it.
     */
    public final void addPersistentResponse(AdResponse response, long timeDownloaded, @Nullable p5.AdErrorParcel error) {
        updateResponse(response, timeDownloaded, null, true);
    }

    /**
     * Replaces the entry stored under key with one entry per given response, inserted in order at
     * the old entry's position. For example, list [A, B, C] with B's key replaced by responses X
     * and Y gives [A, X, Y, C]. An unknown key leaves everything unchanged, and insertResponse
     * skips any response whose key is already present.
     */
    public final synchronized void replaceResponses(String key, List responses) {

        if (!this.responseInfos.containsKey(key)) {
            return;
        }
        p5.AdapterResponseParcel responseInfo = (p5.AdapterResponseParcel) this.responseInfos.get(key);
        int index = this.responseList.indexOf(responseInfo);
        try {
            this.responseList.remove(index);
        } catch (IndexOutOfBoundsException exception) {
            o5.AdServices.getErrorReporter().reportException(exception, "AdapterResponseInfoCollector.replaceAdapterResponseInfoEntry");
        }
        // The old key is removed before inserting, so a replacement response with the same key is
        // added instead of being ignored as a duplicate.
        this.responseInfos.remove(key);
        Iterator iterator = responses.iterator();
        while (iterator.hasNext()) {
            AdResponse response = (AdResponse) iterator.next();
            insertResponse(response, index);
            index++;
        }
    }

    public final void setRequestInfo(AdRequestInfo request) {
        this.requestInfo = request;
    }

    public final synchronized void insertResponse(AdResponse response, int index) {
        String key;

        // This key choice must match updateResponse, which reads the same flag; if the flag
        // changes between insert and update, the lookup misses and the update is dropped.
        if (((Boolean) p5.ClientFlags.get().getValue(Flags.keyByImpressionId)).booleanValue()) {
            key = response.impressionId;
        } else {
            key = response.requestId;
        }
        // Duplicate keys are ignored, so the first response with a given key wins.
        if (this.responseInfos.containsKey(key)) {
            return;
        }
        // Copies each server parameter into the extras Bundle as a string; a key whose value
        // raises JSONException is left out instead of failing the insert.
        Bundle extras = new Bundle();
        Iterator keys = response.serverParameters.keys();
        while (keys.hasNext()) {
            String s = (String) keys.next();
            try {
                extras.putString(s, response.serverParameters.getString(s));
            } catch (JSONException e) {
            }
        }
        String adSourceName = "";
        String adSourceId = "";
        String adSourceInstanceId = "";
        String adSourceInstanceName = "";
        // With this flag off, the four ad source fields stay empty strings.
        if (((Boolean) p5.ClientFlags.get().getValue(Flags.adSourceInfoEnabled)).booleanValue()) {
            adSourceName = response.adSourceName;
            adSourceId = response.adSourceId;
            adSourceInstanceId = response.adSourceInstanceId;
            adSourceInstanceName = response.adSourceInstanceName;
        }
        // New entries start with latency 0 and a null error, which updateResponse fills in later.
        p5.AdapterResponseParcel info = new p5.AdapterResponseParcel(response.adapterClassName, 0, null, extras, adSourceName, adSourceId, adSourceInstanceId, adSourceInstanceName);
        try {
            this.responseList.add(index, info);
        } catch (IndexOutOfBoundsException exception) {
            o5.AdServices.getErrorReporter().reportException(exception, "AdapterResponseInfoCollector.addAdapterResponseInfoEntryAtLocation");
        }
        this.responseInfos.put(key, info);
    }

    public final void updateResponse(AdResponse response, long timeDownloaded, @Nullable p5.AdErrorParcel error, boolean shouldUpdateAdapterResponseInfo) {
        p5.AdapterResponseParcel responseInfo;
        String key;

        if (((Boolean) p5.ClientFlags.get().getValue(Flags.keyByImpressionId)).booleanValue()) {
            key = response.impressionId;
        } else {
            key = response.requestId;
        }
        // Responses never passed to insertResponse are ignored entirely, including for
        // firstResponse.
        if (!this.responseInfos.containsKey(key)) {
            return;
        }
        if (this.firstResponse == null) {
            this.firstResponse = response;
        }
        responseInfo = (p5.AdapterResponseParcel) this.responseInfos.get(key);
        // Latency and error are overwritten on every update, so the last call for a key wins, and
        // a null error clears an earlier one.
        responseInfo.latencyMillis = timeDownloaded;
        responseInfo.error = error;
        // When loadedAdapterInfoEnabled is off, the active entry is never changed, even for
        // persistent responses.
        if (!((Boolean) p5.ClientFlags.get().getValue(Flags.loadedAdapterInfoEnabled)).booleanValue()) {
            return;
        }
        if (shouldUpdateAdapterResponseInfo) {
            this.activeResponseInfo = responseInfo;
        }
    }
}
