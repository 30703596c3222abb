// Stand-in for Android's native EGL context (the GPU), for tests under Robolectric: it has no GL.
// It wins over the platform class by class-path order.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
