package com.huawei.android.hms.base;

public final class R {
    private R() {
    }

    public static final class color {
        public static int emui_color_gray_1 = 2131099756;
        public static int emui_color_gray_10 = 2131099757;
        public static int emui_color_gray_7 = 2131099758;

        private color() {
        }
    }

    public static final class id {
        public static int enable_service_text = 2131296416;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_endisable_service = 2131492892;

        private layout() {
        }
    }

    public static final class string {
        public static int hms_apk_not_installed_hints = 2131820644;
        public static int hms_bindfaildlg_message = 2131820645;
        public static int hms_bindfaildlg_title = 2131820646;
        public static int hms_confirm = 2131820647;
        public static int hms_is_spoof = 2131820648;
        public static int hms_spoof_hints = 2131820649;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Translucent = 2131886377;

        private style() {
        }
    }
}
