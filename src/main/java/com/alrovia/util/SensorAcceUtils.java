/*
 * Detects shakes from the accelerometer and reports them to an IShakeListener. enableSensor
 * registers this object and gets the vibrator. onSensorChanged then samples at most every 100 ms,
 * turns the change since the last sample into a scaled speed and counts readings above the
 * sensitivity. Once the count passes maxNum it either vibrates and reports completion or reports
 * failure, and then counts afresh. The constructor also prepares a raw sound resource in a
 * MediaPlayer.
 */
package com.alrovia.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.alrovia.R;
import com.alrovia.listener.IShakeListener;

import java.io.IOException;

public class SensorAcceUtils implements SensorEventListener{

    private static final String TAG = "SensroAcceListener";

    /**
     * Thresholds for the scaled speed in onSensorChanged; lower values trigger on gentler
     * movement.
     */
    public static final int SENSITIVITY_HIGH = 300;
    public static final int SENSITIVITY_MID = 500;
    public static final int SENSITIVITY_LOW = 700;
    public static final int SENSITIVITY_LAZY = 900;
    public static final int SENSITIVITY_NONE = 1500;

    private MediaPlayer mediaPlayer = null;
    int n = 0;


    private SensorManager mSensorManager;
    private int maxNum = 2;///震动引起的次数，默认2次
    /**
     * The previous sample starts at zero. The first reading's speed is still tiny, because
     * mLastUpdateTime starts at 0 and the interval is then the whole current time in milliseconds.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;

    Vibrator vibrator;
    private long mLastUpdateTime;
    private int sensitivity;
    private Context context;
    private Sensor sensor;
    private IShakeListener shakeListener;

    /**
     * Time of the last completed shake. A new shake needs more than 5000 ms since then; its
     * starting value of 0 lets the first shake through.
     */
    private long timeValid;

    private long time2;

    /**
     * time1 is when the first strong reading of the current attempt arrived; time2 is when the
     * attempt passed maxNum readings.
     */
    private long time1;

    public SensorAcceUtils(Context context, IShakeListener shakeListener, int sensitivity, int maxNum){
        this.context = context;
        this.shakeListener = shakeListener;
        this.sensitivity = sensitivity;
        this.maxNum = maxNum;
        mediaPlayer = new MediaPlayer();
        // The sound is prepared synchronously. On IOException mediaPlayer is set to null, and the
        // descriptor is closed in the finally block either way.
        AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(R.raw.shake_sound_male);
        try {
            mediaPlayer.setOnCompletionListener(sharkListener);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.setVolume(0.7f, 0.7f);
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer = null;
        } finally{
            if(fileDescriptor != null){
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    public void enableSensor(){
        // Unregistering first keeps repeated calls from registering this listener twice.
        disableSensor();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (mSensorManager != null && sensor != null) {
            // Success! There's a accelerometer.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Failed! No accelerometer.
            Logger.i(TAG,"Sensors not supported");
        }
        // This log line and onShakePrepare run whether or not an accelerometer was found.
        Logger.i(TAG, "ACCELEROMETER sensor register success.");
        if(shakeListener != null){
            shakeListener.onShakePrepare();
        }

    }


    public void disableSensor(){
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        sensor = null;
        vibrator = null;
        Logger.i(TAG,"Sensors unregister success.");
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }



    @Override
    public void onSensorChanged(SensorEvent event){
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - mLastUpdateTime;//事件间隔，每隔一段时间更新一次
        // Readings less than 100 ms apart are dropped without updating the stored values, so every
        // delta spans at least 100 ms.
        if (duration < 100)
            return;
        mLastUpdateTime = currentTimeMillis;

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // get the change of the x,y,z values of the accelerometer

            //d = sqrt((x2-x1)^2 + (y2-y1)^2 + (z2-z1)^2)
            //s = d / t  * 10000（加速度公式，乘以10000是为了方便参数选择）
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float dX = x - mLastX;
            float dY = y - mLastY;
            float dZ = z - mLastZ;
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            // Example: a change of 3.5 on one axis over 100 ms gives 3.5 / 100 * 10000 = 350,
            // which is above SENSITIVITY_HIGH (300) but below SENSITIVITY_MID (500).
            double speed = Math.sqrt(dX * dX + dY * dY + dZ * dZ) / duration * 10000;// 乘以10^4次方使速度变化足够大，方便比较

            if (speed > sensitivity) {   //敏感度

                if(n == 0){
                    time1 = System.currentTimeMillis();
                }
                n++;
                // It takes maxNum + 1 strong readings. n resets after each success or failure,
                // so every attempt starts a new time1.
                if(n > maxNum){
                    time2 = System.currentTimeMillis();
                    Logger.i(TAG, "time2 - time1 : "+ (time2-time1));
                    Logger.i(TAG, "time2 - timeValid : "+ (time2 - timeValid));
                    // Success needs all the readings within 2000 ms of the first one and more than
                    // 5000 ms since the last success. The vibrator used here comes from
                    // enableSensor, and timeValid only moves forward when a listener is set.
                    if(time2-time1 < 2000 && (time2 - timeValid > 5000)){///2s之内摇晃
                        if(shakeListener != null){
                            vibrator.vibrate(500);
                            shakeListener.onShakeComplete();
                            timeValid = System.currentTimeMillis();
                        }
                        n = 0;
                    }else{
                        if(shakeListener != null){
                            shakeListener.onShakeFailed();
                        }
                        n = 0;
                    }
                }
            }
        }
    }

    private final MediaPlayer.OnCompletionListener sharkListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinding on completion leaves the player at the start for the next playback.
            mp.seekTo(0);
        }
    };

}
