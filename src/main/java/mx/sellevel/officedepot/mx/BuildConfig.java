package mx.sellevel.officedepot.mx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
