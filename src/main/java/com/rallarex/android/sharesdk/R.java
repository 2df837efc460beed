package com.rallarex.android.sharesdk;

public final class R {
    public static final class string
    {
        public static final int baidutieba = 2131034173;
        public static final int baidutieba_client_inavailable = 2131034127;
        public static final int bluetooth = 2131034163;
        public static final int douban = 2131034144;
        public static final int dropbox = 2131034154;
        public static final int email = 2131034139;
        public static final int evernote = 2131034146;
        public static final int facebook = 2131034135;
        public static final int facebookmessenger = 2131034172;
        public static final int flickr = 2131034152;
        public static final int foursquare = 2131034149;
        public static final int google_plus_client_inavailable = 2131034118;
        public static final int googleplus = 2131034148;
        public static final int instagram = 2131034156;
        public static final int instagram_client_inavailable = 2131034121;
        public static final int instapager_email_or_password_incorrect = 2131034171;
        public static final int instapager_login_html = 2131034113;
        public static final int instapaper = 2131034166;
        public static final int instapaper_email = 2131034167;
        public static final int instapaper_login = 2131034169;
        public static final int instapaper_logining = 2131034170;
        public static final int instapaper_pwd = 2131034168;
        public static final int kaixin = 2131034138;
        public static final int kakaostory = 2131034161;
        public static final int kakaostory_client_inavailable = 2131034125;
        public static final int kakaotalk = 2131034160;
        public static final int kakaotalk_client_inavailable = 2131034124;
        public static final int laiwang = 2131034174;
        public static final int laiwang_client_inavailable = 2131034128;
        public static final int laiwangmoments = 2131034175;
        public static final int line = 2131034162;
        public static final int line_client_inavailable = 2131034123;
        public static final int linkedin = 2131034147;
        public static final int mingdao = 2131034159;
        public static final int mingdao_share_content = 2131034179;
        public static final int neteasemicroblog = 2131034143;
        public static final int pinterest = 2131034151;
        public static final int pinterest_client_inavailable = 2131034120;
        public static final int pocket = 2131034165;
        public static final int qq = 2131034150;
        public static final int qq_client_inavailable = 2131034119;
        public static final int qzone = 2131034131;
        public static final int renren = 2131034137;
        public static final int share_to_baidutieba = 2131034176;
        public static final int share_to_mingdao = 2131034180;
        public static final int share_to_qq = 2131034178;
        public static final int share_to_qzone = 2131034177;
        public static final int share_to_qzone_default = 2131034181;
        public static final int shortmessage = 2131034140;
        public static final int sinaweibo = 2131034129;
        public static final int sohumicroblog = 2131034141;
        public static final int sohusuishenkan = 2131034142;
        public static final int tencentweibo = 2131034130;
        public static final int tumblr = 2131034153;
        public static final int twitter = 2131034136;
        public static final int use_login_button = 2131034182;
        public static final int vkontakte = 2131034155;
        public static final int website = 2131034115;
        public static final int wechat = 2131034132;
        public static final int wechat_client_inavailable = 2131034117;
        public static final int wechatfavorite = 2131034134;
        public static final int wechatmoments = 2131034133;
        public static final int weibo_oauth_regiseter = 2131034114;
        public static final int weibo_upload_content = 2131034116;
        public static final int whatsapp = 2131034164;
        public static final int whatsapp_client_inavailable = 2131034126;
        public static final int yixin = 2131034157;
        public static final int yixin_client_inavailable = 2131034122;
        public static final int yixinmoments = 2131034158;
        public static final int youdao = 2131034145;

        public string()
        {
        }
    }

}
