package com.elvaren.android.imageindicator;

public final class R {
	public static final class drawable {
		public static final int image_indicator_arrow_left=0x7f02006e;
		public static final int image_indicator_arrow_left_focus=0x7f02006f;
		public static final int image_indicator_arrow_left_selector=0x7f020070;
		public static final int image_indicator_arrow_right=0x7f020071;
		public static final int image_indicator_arrow_right_focus=0x7f020072;
		public static final int image_indicator_arrow_right_selector=0x7f020073;
		public static final int image_indicator_dot=0x7f020074;
		public static final int image_indicator_dot_focus=0x7f020075;
	}

	public static final class id {
		public static final int left_button=0x7f0d0184;
		public static final int right_button=0x7f0d0185;
		public static final int view_pager=0x7f0d0183;
		public static final int image_indicater_layout=0x7f0d0186;
	}

	public static final class layout {
		public static final int image_indicator_layout=0x7f040072;
	}
}
