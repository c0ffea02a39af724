// Stand-in for the JiaoZi video player's media interface: the engine a Jzvd hands playback to.
package cn.jzvd;

import android.view.Surface;

public abstract class JZMediaInterface {
    /** The view being played; set before prepare(). */
    public Jzvd jzvd;

    /** Opens jzvd.url and starts playing it. */
    public abstract void prepare();

    /** Resumes after pause(). */
    public abstract void start();

    public abstract void pause();

    /** Stops and frees the player. */
    public abstract void release();

    /** The surface to draw frames on, or null when it goes away. */
    public abstract void setSurface(Surface surface);
}
