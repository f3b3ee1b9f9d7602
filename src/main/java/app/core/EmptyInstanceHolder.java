/*
 * Provides one shared, stateless InstanceMarker through its static field.
 */
package app.core;

public final class EmptyInstanceHolder implements InstanceMarker {
    public static final EmptyInstanceHolder instance = new EmptyInstanceHolder();
}
