/*
 * Holds dimension resource identifiers; every one has a constant initializer except
 * profile_picture_border, which is assigned in the static block, so it alone is not a compile-time
 * constant.
 */
package app.resources;

public final class Dimens {
  public static final int app_icon_size = 2131165266;
  public static final int card_elevation = 2131165275;
  public static final int card_radius = 2131165276;
  public static final int icon_size = 2131165353;
  public static final int profile_picture_border;
  public static final int profile_picture_size = 2131165765;
  public static final int social_media_vertical_padding = 2131165783;

  static {
    profile_picture_border = 2131165764;
  }
}
