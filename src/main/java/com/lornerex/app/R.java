package com.lornerex.app;

public final class R {

    private R() { }

    public static final class color {

        public static int bg      = 0x7f010000;
        public static int icon_bg = 0x7f010001;

        private color() { }
    }

    public static final class drawable {

        public static int ic_launcher_background  = 0x7f020000;
        public static int ic_launcher_foreground  = 0x7f020001;
        public static int ic_launcher_monochrome  = 0x7f020002;

        private drawable() { }
    }

    public static final class mipmap {

        public static int ic_launcher       = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;

        private mipmap() { }
    }

    public static final class string {
        public static int app_name  = 0x7f040000;
        public static int diag_name = 0x7f040001;

        private string() { }
    }

    public static final class style {

        public static int Theme_BalkanLoop = 0x7f050000;

        private style() { }
    }
}
