package com.quatelix.health;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f02003c;
    }
    public static final class string {
        public static int analyticalDataFail=0x7f07015d;
        public static int app_name=0x7f070000;
        public static int notnetwork=0x7f07015b;
        public static int postdatafail=0x7f07015c;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f080000;

        public static int AppTheme=0x7f080001;

    }
}
