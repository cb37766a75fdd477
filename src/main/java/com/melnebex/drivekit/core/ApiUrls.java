/*
 * Holds the DriveKit endpoint addresses, each built by appending a fixed path to the configured
 * base URL. All of them are static finals computed once, when the class is first initialized.
 */
package com.melnebex.drivekit.core;

public abstract class ApiUrls {
  /**
   * DriveKit's config must already hold its base URL before anything touches this class, and a
   * later change of base URL is not seen here.
   */
  public static final String loginUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/auth/login";

  public static final String refreshUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/auth/refresh";

  public static final String accessUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/access";

  public static final String scoreLevelsUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/scores/levels";

  public static final String driverNamesUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/names";

  public static final String driverNamesAltUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/names";

  public static final String userIdUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/userid";

  public static final String accountUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/account";

  public static final String smartphoneDiagnosisUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/smartphone/diagnosis";

  public static final String logsUrl = DriveKit.getConfig().getBaseUrl() + "/v2/drivekit/driver/logs";

  /**
   * Returns the cached login address rather than rebuilding it from the current config.
   */
  public static String getLoginUrl() {
    return loginUrl;
  }
}
