package cn.net.lorrevex.passenger;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ic_back_white = 2131230925;
        public static int icon = 2131230937;
        public static int push = 2131231405;
        public static int rounded_gradient_ = 2131231413;
        public static int splash = 2131231439;
        public static int start = 2131231442;
        public static int start1 = 2131231443;
        public static int yellow_gradient = 2131231719;
    }
    public static final class id {
        private id() {}
        public static int back_button = 2131296401;
        public static int btn_call_uniapp = 2131296436;
        public static int main = 2131297350;
        public static int webView = 2131298045;
    }
    public static final class layout {
        private layout() {}
        public static int activity_h5 = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_reward = 2131492895;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131755035;
    }
    public static final class style {
        private style() {}
        public static int DCloudActivityTheme = 2131820803;
        public static int Theme_AppCompat_TransparentStatusBar = 2131821079;
        public static int Theme_Design_NoActionBardd = 2131821086;
        public static int Theme_MBase = 2131821089;
        public static int mddchujinbao = 2131821422;
    }
    public static final class xml {
        private xml() {}
        public static int bd_file_paths = 2131951616;
        public static int gdt_file_paths = 2131951618;
        public static int network_config = 2131951621;
        public static int pangle_file_paths = 2131951623;
    }
}
