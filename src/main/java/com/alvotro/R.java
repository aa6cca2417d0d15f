package com.alvotro;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f07007a;
    }

    public static final class layout {
        private layout() {}

        public static final int main = 0x7f0b003c;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f10001d;
        public static final int hello = 0x7f10002a;
    }
}
