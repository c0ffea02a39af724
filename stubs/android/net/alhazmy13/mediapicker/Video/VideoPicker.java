// Stand-in for the alhazmy13 MediaPicker video picker: opens VideoActivity, which answers with the picked file's path.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public final class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode {
        GALLERY
    }

    public enum Extension {
        MP4
    }

    private VideoPicker() {
    }

    public static final class Builder {
        private final Activity activity;
        private Extension extension;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The gallery is the only mode. */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Starts the picker; its answer comes to the activity's onActivityResult with VIDEO_PICKER_REQUEST_CODE. */
        public void build() {
            Intent intent = new Intent(activity, VideoActivity.class)
                    .putExtra(VideoActivity.EXTRA_MP4, extension == Extension.MP4)
                    .putExtra(VideoActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
