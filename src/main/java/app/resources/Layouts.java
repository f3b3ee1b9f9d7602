/*
 * Holds three layout resource identifiers; the static block may assign the two declared after it.
 */
package app.resources;

public final class Layouts {
  public static final int xab_about_layout_card;

  static {
    xab_about_layout_card = 2131493008;
    xab_each_action = 2131493009;
    xab_each_link = 2131493010;
  }

  public static final int xab_each_action;
  public static final int xab_each_link;
}
