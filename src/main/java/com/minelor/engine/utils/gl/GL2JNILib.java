package com.minelor.engine.utils.gl;

/**
 * Entry points of the native engine (libT4FEngine) for the game's start, its GL view and the
 * shake sensor.
 */
public class GL2JNILib {
    public static native void preInit();

    public static native void prepare();

    public static native void init();

    /** GameGLView's renderer: the surface got this size. */
    public static native void resize(int width, int height);

    /** GameGLView's renderer: draw one frame. */
    public static native void step();

    public static native void accelerometerEvent(float x, float y, float z);
}
