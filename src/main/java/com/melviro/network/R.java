package com.melviro.network;

public final class R {
    private R() {
    }

    public static final class color {
        public static int white = 0x7f060357;

        private color() {
        }
    }

    public static final class drawable {
        public static int solid_lightblack_round = 0x7f080238;

        private drawable() {
        }
    }

    public static final class id {
        public static int dialog_text_loading = 0x7f0900f7;
        public static int dialog_view = 0x7f0900f8;
        public static int pb_loading = 0x7f090299;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_dialog_app_loading = 0x7f0c009a;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001e;
        public static int string_loading = 0x7f120139;

        private string() {
        }
    }

    public static final class style {
        public static int loading_dialog = 0x7f130469;

        private style() {
        }
    }
}
