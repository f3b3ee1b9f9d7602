/*
 * Holds integer string resource identifiers, mixing constant initializers with blank finals that
 * the static block at the end assigns. Fields with constant initializers are compile-time
 * constants that Java copies into the code reading them, while the blank finals are read from this
 * class at run time, after it is initialized.
 */
package app.resources;

public final class Strings {

  public static final int android = 2131820602;

  public static final int donate = 2131820648;

  /**
   * Blank final, like several fields below; the compiler requires the static block to assign it
   * exactly once.
   */
  public static final int email;

  public static final int feedback_app;

  public static final int google_play_store;

  public static final int id_facebook_app;

  public static final int id_skype_app;

  public static final int instagram = 2131820685;

  public static final int introduce_app;

  public static final int more_apps;
  public static final int privacy = 2131820829;
  public static final int rate_five_stars;
  public static final int remove_ads = 2131820834;

  public static final int skype;
  public static final int uri_facebook_app;
  public static final int uri_play_store_app;
  public static final int uri_play_store_app_website;
  public static final int uri_play_store_apps_list;
  public static final int uri_play_store_apps_list_website;
  public static final int uri_skype_app;
  /**
   * Unlike the uri_ fields around it, this one has a constant initializer and so can serve as a
   * switch case label.
   */
  public static final int uri_twitter_app = 2131820878;
  public static final int uri_whatsapp = 2131820879;
  public static final int url_facebook_website;
  public static final int url_google_play_store_developer_page;
  public static final int twitter = 2131820866;

  public static final int facebook;
  public static final int id_instagram_app = 2131820681;
  public static final int url_instagram_website = 2131820885;
  public static final int error;

  public static final int id_linkedin_app = 2131820682;

  public static final int linkedin = 2131820702;
  public static final int url_linkedin_website = 2131820886;

  public static final int id_twitter_app = 2131820684;
  public static final int url_twitter_website = 2131820887;

  /**
   * Spelled whastapp as written; code must use this exact name, which is a different field from
   * uri_whatsapp.
   */
  public static final int whastapp = 2131820899;

  public static final int url_bitbucket = 2131820880;
  public static final int bitbucket = 2131820609;
  public static final int url_github = 2131820882;
  public static final int github = 2131820665;
  public static final int google_plus = 2131820672;
  public static final int uri_instagram_app = 2131820871;
  public static final int google = 2131820666;

  public static final int google_play_games = 2131820670;
  public static final int id_google_plus_app = 2131820680;
  public static final int uri_google_plus_app = 2131820870;
  public static final int url_google_plus_website = 2131820884;
  /**
   * update_app and version are blank finals, so neither is a constant expression usable in
   * annotations or case labels.
   */
  public static final int update_app;
  public static final int version;

  public static final int share_app;
  public static final int uri_add_contact = 2131820868;
  public static final int help = 2131820674;
  public static final int changelog = 2131820616;

  /* ----------------------------- YouTube ------------------------*/
  public static final int youtube = 2131820900;
  /**
   * Both YouTube entries here have constant initializers.
   */
  public static final int url_youtube_channel_website = 2131820888;
  public static final int url_youtube_user_website = 2131820889;

  public static final int website = 2131820898;
  public static final int uri_linkedin_app = 2131820872;

  public static final int license = 2131820701;

  public static final int dribbble = 2131820649;

  static {
    // Each blank final declared above gets its single assignment here; leaving one out or
    // assigning one twice fails compilation.
    email = 2131820650;
    error = 2131820651;
    facebook = 2131820658;
    feedback_app = 2131820662;
    google_play_store = 2131820671;
    id_facebook_app = 2131820679;
    id_skype_app = 2131820683;
    introduce_app = 2131820688;
    more_apps = 2131820756;
    rate_five_stars = 2131820832;
    share_app = 2131820844;
    skype = 2131820845;
    update_app = 2131820867;
    uri_facebook_app = 2131820869;
    uri_play_store_app = 2131820873;
    uri_play_store_app_website = 2131820874;
    uri_play_store_apps_list = 2131820875;
    uri_play_store_apps_list_website = 2131820876;
    uri_skype_app = 2131820877;
    url_facebook_website = 2131820881;
    url_google_play_store_developer_page = 2131820883;
    version = 2131820890;
  }
}
