package com.privovex.pdfapihtml5droid;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin=0x7f010000;
        public static int activity_vertical_margin=0x7f010001;
    }
    public static final class drawable {
        private drawable() {}

        public static int ic_launcher=0x7f020000;
    }
    public static final class id {
        private id() {}

        public static int action_settings=0x7f030000;
        public static int pdfhybridapp=0x7f030001;
    }
    public static final class layout {
        private layout() {}

        public static int activity_main=0x7f040000;
    }
    public static final class menu {
        private menu() {}

        public static int main=0x7f050000;
    }
    public static final class string {
        private string() {}

        public static int action_settings=0x7f060000;
        public static int app_name=0x7f060001;
    }
    public static final class style {
        private style() {}

        public static int AppBaseTheme=0x7f070000;
        public static int AppTheme=0x7f070001;
    }
}
