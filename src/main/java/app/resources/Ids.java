/*
 * Holds fifteen integer identifier resources, every one assigned in the static block rather than
 * at its declaration.
 */
package app.resources;

public final class Ids {
  public static final int actions;
  public static final int app_holder;
  public static final int app_icon;
  public static final int app_name;
  public static final int app_title;
  public static final int brief;
  public static final int card_holder;
  public static final int cover;
  public static final int icon;
  public static final int label;
  public static final int links;
  public static final int name;
  public static final int photo;
  public static final int stroke;
  public static final int sub_title;

  static {
    // Because none of these is a constant expression, they cannot be case labels in a switch, and
    // code that branches on them must compare with if statements.
    actions = 2131296326;
    app_holder = 2131296346;
    app_icon = 2131296347;
    app_name = 2131296348;
    app_title = 2131296349;
    brief = 2131296366;
    card_holder = 2131296395;
    cover = 2131296427;
    icon = 2131296499;
    label = 2131296521;
    links = 2131296535;
    name = 2131296596;
    photo = 2131296630;
    stroke = 2131296711;
    sub_title = 2131296712;
  }
}
