package android.support.a;

public final class R
{
    public static final class id
    {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296284;
        public static final int actions = 2131296285;
        public static final int async = 2131296304;
        public static final int blocking = 2131296307;
        public static final int chronometer = 2131296319;
        public static final int forever = 2131296374;
        public static final int icon = 2131296379;
        public static final int icon_group = 2131296380;
        public static final int info = 2131296383;
        public static final int italic = 2131296384;
        public static final int line1 = 2131296392;
        public static final int line3 = 2131296393;
        public static final int normal = 2131296430;
        public static final int notification_background = 2131296431;
        public static final int notification_main_column = 2131296432;
        public static final int notification_main_column_container = 2131296433;
        public static final int right_icon = 2131296475;
        public static final int right_side = 2131296476;
        public static final int tag_transition_group = 2131296547;
        public static final int text = 2131296548;
        public static final int text2 = 2131296549;
        public static final int time = 2131296556;
        public static final int title = 2131296557;
    }

    public static final class styleable
    {
        public static final int[] FontFamily = {2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968735, 2130968743, 2130968744};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
