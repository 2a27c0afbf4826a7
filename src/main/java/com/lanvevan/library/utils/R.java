package com.lanvevan.library.utils;

public final class R {

    public static final class style {
        public static final int JActivity = 2131427452;
    }

    public static final class drawable {
        public static final int utils_bg_dialog_left_normal = 2130837601;
        public static final int utils_bg_dialog_left_pressed = 2130837602;
        public static final int utils_bg_dialog_right_normal = 2130837603;
        public static final int utils_bg_dialog_right_pressed = 2130837604;
        public static final int utils_bg_loading_dialog = 2130837605;
        public static final int utils_btn_dialog_left = 2130837606;
        public static final int utils_btn_dialog_right = 2130837607;
        public static final int utils_shadow_app_bar = 2130837608;
        public static final int utils_shadow_footer = 2130837609;
    }

    public static final class dimen {
        public static final int utilsAppBar = 2131361806;
        public static final int utilsAppBarShadow = 2131361807;
        public static final int utilsTextContent = 2131361808;
        public static final int utilsTextMargin = 2131361809;
        public static final int utilsTextTitle = 2131361810;
    }

    public static final class color {
        public static final int utilsBgLoadingDialog = 2131558469;
        public static final int utilsBgW = 2131558470;
        public static final int utilsDialogBgW = 2131558471;
        public static final int utilsDividerB = 2131558472;
        public static final int utilsDividerLB = 2131558473;
        public static final int utilsDividerLW = 2131558474;
        public static final int utilsDividerW = 2131558475;
        public static final int utilsPressed = 2131558476;
        public static final int utilsPressedW = 2131558477;
        public static final int utilsRipple = 2131558478;
        public static final int utilsTextB = 2131558479;
        public static final int utilsTextLB = 2131558480;
        public static final int utilsTextLW = 2131558481;
        public static final int utilsTextW = 2131558482;
    }
}
