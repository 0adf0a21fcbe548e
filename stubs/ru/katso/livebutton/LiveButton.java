// Stand-in for LiveButton of the LiveButton library (ru.katso.livebutton).
// A plain android.widget.Button, so layouts can inflate it and the screen can set its text and
// click listener.
package ru.katso.livebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LiveButton extends Button {

    public LiveButton(Context context) {
        super(context);
    }

    public LiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
