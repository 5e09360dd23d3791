package com.zenlenix.lk.demo;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131099802;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2131361854;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427370;
        public static final int hello = 2131427376;

        private string() {
        }
    }
}
