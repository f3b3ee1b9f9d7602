/*
 * Holds one animation resource identifier, assigned in a static initializer rather than inline.
 */
package app.resources;

public final class Animations {
  public static final int expand_in;

  static {
    expand_in = 2130771996;
  }
}
