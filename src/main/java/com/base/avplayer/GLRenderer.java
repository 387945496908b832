package com.base.avplayer;

import com.base.jninative.NativeAgent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the one-view player. The frames are drawn by the native player; this hands it the
 * view's size and the zoom on each frame.
 */
public class GLRenderer extends DeviecesGLRenderer {
    private static float mScale = 1f;
    private static float mDx = 0f;
    private static float mDy = 0f;

    public GLRenderer(String deviceId) {
        super(deviceId);
    }

    /**
     * The zoom of the video: its scale, then the shift in x and y (as CallActivity passes them).
     */
    public static void zoom(float scale, float dx, float dy) {
        mScale = scale;
        mDx = dx;
        mDy = dy;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        NativeAgent.getInstance().StepViewGlRender(mDeviceId, mDx, mDy, mScale);
    }
}
