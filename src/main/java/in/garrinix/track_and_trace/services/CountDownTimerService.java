/*
 * Runs a one-minute countdown for as long as the service exists and broadcasts the remaining
 * milliseconds about once per second under the COUNTDOWN_BR action with the extra "countdown". The
 * timer starts in onCreate and is cancelled in onDestroy; onBind returns no binder, so clients
 * start the service rather than bind to it.
 */
package in.garrinix.track_and_trace.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class CountDownTimerService extends Service
{
    private static final String TAG = "CountdownTimerService";
    public static final String COUNTDOWN_BR =
            "in.garrinix.track_and_trace.services.CountDownTimerService";
    private CountDownTimer countDownTimer;
    /**
     * One Intent is reused for every tick, so each putExtra overwrites the previous value before
     * the broadcast.
     */
    Intent timerUpdateBroadcast = new Intent(COUNTDOWN_BR);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Starting timer ...");

        // 60000 ms in total at 1000 ms steps, so the broadcast value falls from near 60000 by
        // about 1000 each tick. onFinish sends nothing, so no final zero is broadcast.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                timerUpdateBroadcast.putExtra("countdown", l);
                sendBroadcast(timerUpdateBroadcast);
            }

            @Override
            public void onFinish() {

            }
        }.start();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // countDownTimer is set only in onCreate, which runs before onDestroy.
        countDownTimer.cancel();
        Log.i(TAG, "Timer Cancelled");
        super.onDestroy();
    }
}
