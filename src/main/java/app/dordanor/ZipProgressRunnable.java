/*
 * Sends one zip progress fraction, from 0 to 1, to the activity's sensor source under
 * "zipProgress"; ZipTask posts it to a handler so the call runs on that handler's thread.
 */
package app.dordanor;

import com.fenronia.viewpoint2.MainActivity;

import messaging.SensorSource;

import kotlin.ResultKt;

public final class ZipProgressRunnable implements Runnable {
    public final MainActivity activity;
    public final double progress;

    public ZipProgressRunnable(MainActivity mainActivity, double d) {
        this.activity = mainActivity;
        this.progress = d;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        double d = this.progress;
        try {
            SensorSource sensorSource = mainActivity.sensorSource;
            if (sensorSource != null) {
                sensorSource.invoke("zipProgress", Double.valueOf(d), null);
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }
}
