package com.RallaLia.MD;

public final class R
{
  private R()
  {
  }

  public static final class color
  {
    public static int ic_launcher_background = 2131099765;

    private color()
    {
    }
  }

  public static final class drawable
  {
    public static int ic_launcher_background = 2131230893;

    public static int ic_launcher_foreground = 2131230894;

    public static int ic_notification = 2131230902;

    public static int splash = 2131230978;

    private drawable()
    {
    }
  }

  public static final class layout
  {
    public static int activity_main = 2131492893;

    private layout()
    {
    }
  }

  public static final class mipmap
  {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_background = 2131623937;

    public static int ic_launcher_foreground = 2131623938;

    public static int ic_launcher_round = 2131623939;

    private mipmap()
    {
    }
  }

  public static final class string
  {
    public static int app_name = 2131820572;

    public static int asset_statements = 2131820574;

    public static int com_crashlytics_android_build_id = 2131820595;

    public static int custom_url_scheme = 2131820615;

    public static int default_web_client_id = 2131820619;

    public static int firebase_database_url = 2131820634;

    public static int gcm_defaultSenderId = 2131820635;

    public static int google_api_key = 2131820639;

    public static int google_app_id = 2131820640;

    public static int google_crash_reporting_api_key = 2131820641;

    public static int google_storage_bucket = 2131820642;

    public static int package_name = 2131820829;

    public static int project_id = 2131820835;

    public static int title_activity_main = 2131820852;

    private string()
    {
    }
  }

  public static final class style
  {
    public static int AppTheme = 2131886091;

    public static int AppTheme_NoActionBar = 2131886092;

    public static int AppTheme_NoActionBarLaunch = 2131886093;

    private style()
    {
    }
  }

  public static final class xml
  {
    public static int config = 2132017154;

    public static int file_paths = 2132017155;

    public static int remote_config_defaults = 2132017157;

    public static int remote_config_defaults_prod = 2132017158;

    private xml()
    {
    }
  }
}
