/*
 * Holds integer drawable resource identifiers; most have constant initializers, while some are
 * blank finals assigned in the static block at the end, which makes those non-constant at compile
 * time.
 */
package app.resources;

public final class Drawables {
  public static final int ads = 2131623936;
  public static final int android = 2131623937;
  public static final int bitbucket = 2131623938;
  public static final int changelog = 2131623939;
  public static final int donate = 2131623940;
  public static final int dribbble = 2131623941;

  public static final int email;

  public static final int facebook;

  public static final int feedback;

  public static final int github = 2131623945;
  public static final int google = 2131623946;
  public static final int google_play_games = 2131623947;

  public static final int google_play_store;

  public static final int google_plus = 2131623949;
  public static final int help = 2131623950;

  public static final int instagram = 2131623954;

  /**
   * Named intrduce as written; it is a different field from the introduce_app string, so lookups
   * must use this exact spelling.
   */
  public static final int intrduce;
  public static final int license = 2131623956;
  public static final int linkedin = 2131623957;
  public static final int privacy = 2131623958;

  public static final int profile_cover = 2131623959;

  public static final int profile_picture = 2131623960;

  public static final int share;

  public static final int skype;

  public static final int star;

  public static final int twitter = 2131623964;

  public static final int update;
  public static final int website = 2131623966;
  public static final int whatsapp = 2131623967;

  public static final int youtube = 2131623968;

  static {
    // Assigns each blank final exactly once; a field left out here or assigned twice is a compile
    // error, and none of these values are inlined into the code that reads them.
    email = 2131623942;
    facebook = 2131623943;
    feedback = 2131623944;
    google_play_store = 2131623948;
    intrduce = 2131623955;
    share = 2131623961;
    skype = 2131623962;
    star = 2131623963;
    update = 2131623965;
  }
}
