/*
 * Interface whose implementers supply three maps, labelled local, remote and cache.
 */
package app.core;

import java.util.Map;

public interface MapSource {
    Map getLocalMap();

    Map getRemoteMap();

    Map getCacheMap();
}
