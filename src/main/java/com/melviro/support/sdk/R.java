package com.melviro.support.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int checkBgColor = 0x7f0401cd;
        public static int checkStrokeColor = 0x7f0401d1;
        public static int checkTextColor = 0x7f0401d2;
        public static int choseStyle = 0x7f0401f3;
        public static int gravity = 0x7f040346;
        public static int isCircularView = 0x7f04037a;
        public static int isOnlyShow = 0x7f04037f;
        public static int itemViewCorners = 0x7f04039f;
        public static int itemViewHeight = 0x7f0403a0;
        public static int itemViewMargin = 0x7f0403a1;
        public static int itemViewPaddingBottom = 0x7f0403a2;
        public static int itemViewPaddingEnd = 0x7f0403a3;
        public static int itemViewPaddingStart = 0x7f0403a4;
        public static int itemViewPaddingTop = 0x7f0403a5;
        public static int itemViewStrokeWidth = 0x7f0403a6;
        public static int itemViewTextSize = 0x7f0403a7;
        public static int itemViewWidth = 0x7f0403a8;
        public static int spanCount = 0x7f04058e;
        public static int unCheckBgColor = 0x7f0406d7;
        public static int unCheckStrokeColor = 0x7f0406d8;
        public static int unCheckTextColor = 0x7f0406d9;
        public static int viewType = 0x7f0406e7;

        private attr() {
        }
    }

    public static final class color {
        public static int color_2f = 0x7f060031;
        public static int color_main = 0x7f060032;
        public static int white = 0x7f060357;

        private color() {
        }
    }

    public static final class id {
        public static int last_click_time = 0x7f0901cc;

        private id() {
        }
    }

    public static final class styleable {
        public static int ChoseView_checkBgColor;
        public static int ChoseView_checkStrokeColor = 0x00000001;
        public static int ChoseView_checkTextColor = 0x00000002;
        public static int ChoseView_choseStyle = 0x00000003;
        public static int ChoseView_gravity = 0x00000004;
        public static int ChoseView_isCircularView = 0x00000005;
        public static int ChoseView_isOnlyShow = 0x00000006;
        public static int ChoseView_itemViewCorners = 0x00000007;
        public static int ChoseView_itemViewHeight = 0x00000008;
        public static int ChoseView_itemViewMargin = 0x00000009;
        public static int ChoseView_itemViewPaddingBottom = 0x0000000a;
        public static int ChoseView_itemViewPaddingEnd = 0x0000000b;
        public static int ChoseView_itemViewPaddingStart = 0x0000000c;
        public static int ChoseView_itemViewPaddingTop = 0x0000000d;
        public static int ChoseView_itemViewStrokeWidth = 0x0000000e;
        public static int ChoseView_itemViewTextSize = 0x0000000f;
        public static int ChoseView_itemViewWidth = 0x00000010;
        public static int ChoseView_spanCount = 0x00000011;
        public static int ChoseView_unCheckBgColor = 0x00000012;
        public static int ChoseView_unCheckStrokeColor = 0x00000013;
        public static int ChoseView_unCheckTextColor = 0x00000014;
        public static int ChoseView_viewType = 0x00000015;
        public static int[] ChoseView = {0x7f0401cd, 0x7f0401d1, 0x7f0401d2, 0x7f0401f3, 0x7f040346, 0x7f04037a, 0x7f04037f, 0x7f04039f, 0x7f0403a0, 0x7f0403a1, 0x7f0403a2, 0x7f0403a3, 0x7f0403a4, 0x7f0403a5, 0x7f0403a6, 0x7f0403a7, 0x7f0403a8, 0x7f04058e, 0x7f0406d7, 0x7f0406d8, 0x7f0406d9, 0x7f0406e7};

        private styleable() {
        }
    }
}
