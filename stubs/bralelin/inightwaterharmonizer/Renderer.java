package bralelin.inightwaterharmonizer;

import android.content.Context;

/**
 * Stand-in for the app's OpenGL renderer, which is not rebuilt here: the main screen starts and
 * stops it, and it draws nothing.
 */
public class Renderer {

    public Renderer(Context context, boolean animate) {
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }
}
