// Stand-in for the FinestWebView library (com.thefinestartist.finestwebview).
// FinestWebView.Builder(activity)...show(url) opens the url with an ACTION_VIEW intent started
// from the activity, using the builder's open animations as the activity transition. There is
// no in-app viewer here, so the close animations and the progress bar / swipe refresh colors
// are accepted for the callers but have nothing to apply to.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class FinestWebView {

    private FinestWebView() {
    }

    public static class Builder {

        private final Activity activity;
        private int animationOpenEnter;
        private int animationOpenExit;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCustomAnimations(int animationOpenEnter, int animationOpenExit,
                                           int animationCloseEnter, int animationCloseExit) {
            this.animationOpenEnter = animationOpenEnter;
            this.animationOpenExit = animationOpenExit;
            return this;
        }

        public Builder progressBarColorRes(int colorRes) {
            return this;
        }

        public Builder swipeRefreshColorRes(int colorRes) {
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open the page.
                return;
            }
            activity.overridePendingTransition(animationOpenEnter, animationOpenExit);
        }
    }
}
