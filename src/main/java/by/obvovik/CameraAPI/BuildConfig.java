package by.obvovik.CameraAPI;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
