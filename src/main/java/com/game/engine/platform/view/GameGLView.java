package com.game.engine.platform.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.system.GPUInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view: its renderer drives the engine through GL2JNILib on the GL thread, where
 * queueEvent runs the engine's callbacks too. It keeps its first size, so that TextInput can
 * shift input fields by how much the view shrank (for example under the soft keyboard).
 */
public class GameGLView extends GLSurfaceView {
    private int widthOriginal = 0;
    private int heightOriginal = 0;
    private int widthChange = 0;
    private int heightChange = 0;

    public GameGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GPUInfo.SetVendor(gl.glGetString(GL10.GL_VENDOR));
                GPUInfo.SetRenderer(gl.glGetString(GL10.GL_RENDERER));
                GPUInfo.SetVersion(gl.glGetString(GL10.GL_VERSION));
                GPUInfo.SetExtensions(gl.glGetString(GL10.GL_EXTENSIONS));
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GL2JNILib.resize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GL2JNILib.step();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (heightOriginal == 0) {
            widthOriginal = w;
            heightOriginal = h;
        }
        widthChange = widthOriginal - w;
        heightChange = heightOriginal - h;
    }

    public int getWidthChange() {
        return widthChange;
    }

    public int getHeightChange() {
        return heightChange;
    }

    public int getHeightOriginal() {
        return heightOriginal;
    }
}
