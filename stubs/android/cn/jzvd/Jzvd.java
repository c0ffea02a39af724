// Stand-in for the JiaoZi video player view: a plain video view that hands playback to the JZMediaInterface set.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Jzvd extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static JZMediaInterface mediaInterface;
    /** The view whose video the media interface holds, if any. */
    private static Jzvd current;

    /** Thumbnail, shown until playback starts. */
    public ImageView thumbImageView;
    public String url;
    protected boolean started;
    private Surface surface;

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setMediaInterface(JZMediaInterface media) {
        mediaInterface = media;
    }

    /** Pauses the current player. */
    public static void goOnPlayOnPause() {
        if (current != null && mediaInterface != null) {
            mediaInterface.pause();
        }
    }

    /** Releases the current player. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.reset();
        }
    }

    /** Keeps the address to play; title and screen are not used by this view. */
    public void setUp(String url, String title, int screen) {
        reset();
        this.url = url;
    }

    /** Starts playback, or resumes it when this view already plays. */
    public void startVideo() {
        if (url == null || mediaInterface == null) {
            return;
        }
        if (current == this) {
            mediaInterface.start();
            return;
        }
        releaseAllVideos();
        current = this;
        started = true;
        thumbImageView.setVisibility(View.INVISIBLE);
        mediaInterface.jzvd = this;
        mediaInterface.prepare();
        if (surface != null) {
            mediaInterface.setSurface(surface);
        }
    }

    /** Stops playback and shows the thumbnail again. */
    public void reset() {
        if (current == this) {
            current = null;
            mediaInterface.release();
            mediaInterface.jzvd = null;
        }
        started = false;
        thumbImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (current == this) {
            mediaInterface.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (current == this) {
            mediaInterface.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
