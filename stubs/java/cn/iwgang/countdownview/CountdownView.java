// Stand-in for the CountdownView library's view: a TextView that counts down as mm:ss and tells its listener at the end.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private OnCountdownEndListener listener;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            long seconds = Math.max(0, (left + 999) / 1000);
            setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            if (left > 0) {
                postDelayed(this, (left - 1) % 1000 + 1);
            } else if (listener != null) {
                listener.onEnd(CountdownView.this);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Counts down millis from now; with none left it ends at once. */
    public void start(long millis) {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        tick.run();
    }

    public void stop() {
        removeCallbacks(tick);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }
}
