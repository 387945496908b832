package com.base.avplayer;

import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of one device's view when several play at once; the native player draws the frames.
 */
public class DeviecesGLRenderer implements GLSurfaceView.Renderer {
    protected final String mDeviceId;

    public DeviecesGLRenderer(String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeAgent.getInstance().InitDeviceView(mDeviceId, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        NativeAgent.getInstance().StepViewGlRender(mDeviceId, 0f, 0f, 1f);
    }
}
