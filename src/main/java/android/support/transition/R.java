package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 0x7f090011;
        public static final int action_divider = 0x7f090013;
        public static final int action_image = 0x7f090014;
        public static final int action_text = 0x7f09001c;
        public static final int actions = 0x7f09001d;
        public static final int async = 0x7f090030;
        public static final int blocking = 0x7f090033;
        public static final int chronometer = 0x7f09003f;
        public static final int forever = 0x7f090076;
        public static final int ghost_view = 0x7f090077;
        public static final int save_image_matrix = 0x7f0900e0;
        public static final int save_non_transition_alpha = 0x7f0900e1;
        public static final int save_scale_type = 0x7f0900e2;
        public static final int icon = 0x7f09007b;
        public static final int icon_group = 0x7f09007c;
        public static final int info = 0x7f09007f;
        public static final int italic = 0x7f090080;
        public static final int line1 = 0x7f090088;
        public static final int line3 = 0x7f090089;
        public static final int normal = 0x7f0900ae;
        public static final int notification_background = 0x7f0900af;
        public static final int notification_main_column = 0x7f0900b0;
        public static final int notification_main_column_container = 0x7f0900b1;
        public static final int parent_matrix = 0x7f0900b9;
        public static final int right_icon = 0x7f0900db;
        public static final int right_side = 0x7f0900dc;
        public static final int tag_transition_group = 0x7f090123;
        public static final int text = 0x7f090124;
        public static final int text2 = 0x7f090125;
        public static final int time = 0x7f09012c;
        public static final int title = 0x7f09012d;
        public static final int transition_transform = 0x7f090138;
        public static final int transition_current_scene = 0x7f090134;
        public static final int transition_layout_save = 0x7f090135;
        public static final int transition_position = 0x7f090136;
        public static final int transition_scene_layoutid_cache = 0x7f090137;

        public id() {
        }
    }
}
