// Stand-in for the BounceView library (hari.bounceview).
// addAnimTo(view) gives a view a press animation: it shrinks a little on touch down and grows
// back on release or cancel. The touch is not consumed, so clicks still reach the view.
package hari.bounceview;

import android.view.MotionEvent;
import android.view.View;

public class BounceView {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 100;

    private BounceView() {
    }

    public static void addAnimTo(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        scale(v, PRESSED_SCALE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scale(v, 1f);
                        break;
                }
                // Not consumed: the view's own handling (click, press state) still runs.
                return false;
            }
        });
    }

    private static void scale(View v, float to) {
        v.animate().cancel();
        v.animate().scaleX(to).scaleY(to).setDuration(DURATION_MS).start();
    }
}
