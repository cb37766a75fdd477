package com.melnebex.drivekit.core;

public final class R {
  private R() {
  }

  public static final class string {
    public static int app_name = 2131820572;

    private string() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int backup_rules_pre_android_12 = 2132017153;

    public static int file_provider_paths = 2132017156;

    private xml() {
    }
  }
}
