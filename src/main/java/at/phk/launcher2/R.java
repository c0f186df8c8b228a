package at.phk.launcher2;

public final class R {
    public static final class attr {
    }
    public static final class layout {
        public static final int list_item=0x7f020000;
        public static final int main=0x7f020001;
    }
    public static final class style {
        public static final int CustomTheme=0x7f030000;
    }
}
