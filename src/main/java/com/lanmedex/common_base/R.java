package com.lanmedex.common_base;

public final class R {
    private R() {}

    public static final class attr {
        public static int sl_animDuration = 2130969982;
        public static int sl_defaultShowLoading = 2130969983;
        public static int sl_emptyIcon = 2130969984;
        public static int sl_emptyLayoutId = 2130969985;
        public static int sl_emptyText = 2130969986;
        public static int sl_enableLoadingShadow = 2130969987;
        public static int sl_enableTouchWhenLoading = 2130969988;
        public static int sl_errorLayoutId = 2130969989;
        public static int sl_loadingLayoutId = 2130969990;
        public static int sl_noEmptyAndError = 2130969991;
        public static int sl_showLoadingOnce = 2130969992;
        public static int sl_useContentBgWhenLoading = 2130969993;

        private attr() {}
    }

    public static final class color {
        /** 默认占位提示文字颜色 */
        public static int _statelayout_hint_color = 2131099648;

        private color() {}
    }

    public static final class drawable {
        public static int _statelayout_empty = 2131230761;
        public static int _statelayout_error = 2131230762;
        public static int default_head = 2131230881;
        public static int main_back = 2131231069;
        public static int main_into = 2131231073;
        public static int theme_toast_background = 2131231291;

        private drawable() {}
    }

    public static final class id {
        /** 重试按钮或点击空白视图 */
        public static int btn_retry = 2131296415;
        /** 空数据视图图标 */
        public static int ivNoDataIcon = 2131296688;
        /** 空数据视图提示文字 */
        public static int tvNoDataText = 2131297262;

        private id() {}
    }

    public static final class layout {
        public static int _loading_layout_empty = 2131492864;
        public static int _loading_layout_error = 2131492865;
        public static int _loading_layout_loading = 2131492866;

        private layout() {}
    }

    public static final class string {
        /** 错误提示信息 */
        public static int _statelayout_load_failed = 2131886080;
        /** 空数据提示信息 */
        public static int _statelayout_nodata = 2131886081;

        private string() {}
    }

    public static final class style {
        public static int BottomSheetDialog = 2131951899;
        public static int Theme_Food = 2131952178;
        public static int bottomSheetStyleWrapper = 2131952742;
        public static int dialog = 2131952744;

        private style() {}
    }

    public static final class styleable {
        public static int StateLayout_sl_animDuration = 0x00000000;
        public static int StateLayout_sl_defaultShowLoading = 0x00000001;
        public static int StateLayout_sl_emptyIcon = 0x00000002;
        public static int StateLayout_sl_emptyLayoutId = 0x00000003;
        public static int StateLayout_sl_emptyText = 0x00000004;
        public static int StateLayout_sl_enableLoadingShadow = 0x00000005;
        public static int StateLayout_sl_enableTouchWhenLoading = 0x00000006;
        public static int StateLayout_sl_errorLayoutId = 0x00000007;
        public static int StateLayout_sl_loadingLayoutId = 0x00000008;
        public static int StateLayout_sl_noEmptyAndError = 0x00000009;
        public static int StateLayout_sl_showLoadingOnce = 0x0000000a;
        public static int StateLayout_sl_useContentBgWhenLoading = 0x0000000b;
        public static int[] StateLayout = {
            2130969982, 2130969983, 2130969984, 2130969985,
            2130969986, 2130969987, 2130969988, 2130969989,
            2130969990, 2130969991, 2130969992, 2130969993
        };

        private styleable() {}
    }
}
