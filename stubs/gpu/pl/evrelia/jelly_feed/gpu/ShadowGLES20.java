// Stand-in for the GPU's OpenGL ES 2.0 (android.opengl.GLES20) under Robolectric, which turns its
// natives into no-ops returning 0 or null. It replaces Robolectric's own shadow whole: shaders
// and programs get non-zero names and always compile and link, textures get names (so disposing
// one releases it), and glGetString answers, so libGDX's SpriteBatch, ShapeRenderer, textures and
// fonts can be built. Nothing is drawn.
package pl.evrelia.jelly_feed.gpu;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int lastName;

    @Implementation
    protected static synchronized int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static synchronized int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ++lastName;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(0, pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(0, pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return "OpenGL ES 2.0 stand-in";
    }
}
