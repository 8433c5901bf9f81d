package com.fendaria.spaceodyssey;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon = 2131689472;

    public static int app_icon_round = 2131689473;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886117;

    public static int default_web_client_id = 2131886183;

    public static int game_view_content_description = 2131886310;

    public static int gcm_defaultSenderId = 2131886311;

    public static int google_api_key = 2131886319;

    public static int google_app_id = 2131886320;

    public static int google_crash_reporting_api_key = 2131886321;

    public static int google_storage_bucket = 2131886322;

    public static int project_id = 2131886432;
  }

  public static final class style {
    private style() {}

    public static int BaseUnityTheme = 2131951780;

    public static int UnityThemeSelector = 2131951963;

    public static int UnityThemeSelector_Translucent = 2131951964;
  }
}
