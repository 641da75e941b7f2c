package com.ixrinix.landscapesdemo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int image1_land=0x7f020001;
        public static final int image1_port=0x7f020002;
        public static final int image2_land=0x7f020003;
        public static final int image2_port=0x7f020004;
        public static final int image3_land=0x7f020005;
        public static final int image3_port=0x7f020006;
        public static final int image4_land=0x7f020007;
        public static final int image4_port=0x7f020008;
        public static final int image5_land=0x7f020009;
        public static final int image5_port=0x7f02000a;
    }
    public static final class id {
        public static final int chkRandom=0x7f050003;
        public static final int imagePreview=0x7f050001;
        public static final int moreButton=0x7f050007;
        public static final int okButton=0x7f050004;
        public static final int rateButton=0x7f050006;
        public static final int textView1=0x7f050000;
        public static final int textView2=0x7f050002;
        public static final int upgradeButton=0x7f050005;
    }
    public static final class layout {
        public static final int pref_layout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int description=0x7f070002;
        public static final int hello=0x7f070000;
        public static final int livewallpaper_settings=0x7f070005;
        public static final int more_images_text=0x7f07000c;
        public static final int more_text=0x7f07000a;
        public static final int numImages=0x7f070003;
        public static final int ok_text=0x7f070008;
        public static final int random_text=0x7f070007;
        public static final int rate_text=0x7f070009;
        public static final int shared_pref_name=0x7f070004;
        public static final int tap_text=0x7f070006;
        public static final int upgrade_text=0x7f07000b;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
