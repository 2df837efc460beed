package com.rallarex.android;

public final class R {
	public static final class anim {
		public static final int alpha = 0x7f040000;
		public static final int alpha_on = 0x7f040001;
		public static final int bottom_in = 0x7f040004;
		public static final int bottom_out = 0x7f040005;
		public static final int left_in = 0x7f040006;
		public static final int left_out = 0x7f040007;
		public static final int list_left_out = 0x7f040008;
		public static final int list_right_out = 0x7f040009;
		public static final int no_move = 0x7f04000a;
		public static final int right_in = 0x7f04000b;
		public static final int right_out = 0x7f04000c;
		public static final int scale_on = 0x7f04000d;
		public static final int scale_out = 0x7f04000e;
		public static final int top_in = 0x7f04000f;
		public static final int top_out = 0x7f040010;
	}

	public static final class style {
		public static final int AnimBottom = 0x7f060003;
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int FullScreenDialog = 0x7f060002;
		public static final int blur_dialog = 0x7f060004;
	}
}
