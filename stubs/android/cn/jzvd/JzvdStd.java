// Stand-in for the JiaoZi video player view: the standard view, whose taps toggle the screen's controls.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JzvdStd extends Jzvd {
    /** Told to hide (a) or show (b) the screen's controls. */
    public interface ChangeViewOption {
        void a();

        void b();
    }

    private ChangeViewOption changeViewOption;
    private boolean controlsHidden;

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap starts a video that is not playing yet, and hides or shows the controls in turn.
        setOnClickListener(v -> {
            if (!started) {
                startVideo();
            }
            if (changeViewOption != null) {
                controlsHidden = !controlsHidden;
                if (controlsHidden) {
                    changeViewOption.a();
                } else {
                    changeViewOption.b();
                }
            }
        });
    }

    public void setChangeViewLister(ChangeViewOption option) {
        changeViewOption = option;
    }
}
