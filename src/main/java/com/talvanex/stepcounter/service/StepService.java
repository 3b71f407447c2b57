/*
 * Long-running service that counts steps and keeps today's total in the StepData row for the
 * current date. onCreate opens the database, loads today's row, listens for preference changes and
 * the sensor, and shows the notification. Each sensor event that changes the count writes the row
 * and refreshes the notification. Clients bind to get a Messenger and send MSG_FROM_CLIENT with
 * replyTo to receive the count. initTodayData runs before every read or change, so step and
 * stepData always describe the same day.
 */
package com.talvanex.stepcounter.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.talvanex.R;
import com.talvanex.stepcounter.config.Constant;
import com.talvanex.stepcounter.pojo.StepData;
import com.talvanex.stepcounter.utils.DbUtils;
import com.talvanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 后台计步服务：计步传感器（没有时用加速度传感器判断步子），每天一条StepData存入数据库，
 * 客户端发MSG_FROM_CLIENT（replyTo）时回MSG_FROM_SERVER，Bundle里int "step"是今天的步数
 */
public class StepService extends Service implements SensorEventListener, Handler.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Also used as the notification channel id.
     */
    private static String TAG = "StepService";
    private static final int NOTIFY_ID = 100;
    /**
     * The handler runs on the main looper, the same thread that receives the sensor callbacks
     * registered here, so handleMessage and onSensorChanged never touch step at the same time.
     */
    private Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private SensorManager sensorManager;
    private StepData stepData;
    /**
     * In-memory count for today; the database row is kept equal to it as a string.
     */
    private int step;
    // 计步传感器上一次的累计值，-1表示还没有
    private float lastCount = -1;
    // 加速度是否处在一步的高点
    private boolean high;
    // 设置里的计步开关（step_switch）和消息通知（notification_bar）
    private SharedPreferences stepInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initTodayData, which queries through the static DbUtils connection.
        DbUtils.createDb(this, Constant.DB_NAME);
        initTodayData();
        stepInfo = getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
        stepInfo.registerOnSharedPreferenceChangeListener(this);
        // Channels exist from API 26; the channel id is TAG, which updateNotification also passes
        // to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(TAG, "计步", NotificationManager.IMPORTANCE_LOW));
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The hardware step counter is preferred; with the accelerometer, onSensorChanged counts
        // peaks instead.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            LogUtils.d(TAG, "没有可用的传感器");
        }
        // Shown last so it reflects the count that was just loaded.
        updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // reloads today's row, so counting goes on from the stored total.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == Constant.MSG_FROM_CLIENT) {
            try {
                // Checks the day first, so a reply sent after midnight reports the new day's 0 and
                // not yesterday's total.
                initTodayData();
                Message reply = Message.obtain(null, Constant.MSG_FROM_SERVER);
                Bundle bundle = new Bundle();
                bundle.putInt("step", step);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Every message counts as handled, including unknown ones.
        return true;
    }

    /**
     * 读取今天的记录，换了一天就从0开始新的一条
     */
    private void initTodayData() {
        // Formatted in the device's default time zone, so the day changes at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // Same day: nothing is reread, so the database is queried only at startup and after a
        // change of day.
        if (stepData != null && today.equals(stepData.getToday())) {
            return;
        }
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{today});
        // Inserts and then queries again, so stepData holds the stored row with its generated id,
        // which update needs to find the row.
        if (list.isEmpty()) {
            StepData data = new StepData();
            data.setToday(today);
            data.setStep("0");
            DbUtils.insert(data);
            list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{today});
        }
        stepData = list.get(0);
        // The count comes back from the row, so a restart continues today's total.
        step = Integer.parseInt(stepData.getStep());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Checked on every event, so the first step after midnight starts a new row instead of
        // adding to yesterday's.
        initTodayData();
        // 计步关闭时不计步，累计值照样记下，打开后不补关闭期间走的步数
        boolean off = "0".equals(stepInfo.getString("step_switch", ""));
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float count = event.values[0];
            // 累计值变小说明手机重启过
            if (lastCount >= 0 && !off) {
                // The counter reports a running total, so the difference is added: 1200 after 1180
                // adds 20. A drop, say to 15, adds the 15 itself.
                step += (int) (count >= lastCount ? count - lastCount : count);
            }
            lastCount = count;
        } else if (!off) {
            // Length of the acceleration vector; at rest it is close to gravity, about 9.8.
            float g = (float) Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);
            // A step counts when the magnitude rises above 11.5, and another can count only after
            // it falls below 9, so one bounce between those values counts once.
            if (!high && g > 11.5f) {
                step++;
                high = true;
            } else if (g < 9f) {
                high = false;
            }
        }
        // Writes and notifies only when the count changed, not on every sensor event.
        if (!String.valueOf(step).equals(stepData.getStep())) {
            stepData.setStep(String.valueOf(step));
            DbUtils.update(stepData);
            updateNotification();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changing notification_bar shows or removes the notification at once; step_switch needs
        // no handling here because onSensorChanged reads it on every event.
        if ("notification_bar".equals(key)) {
            updateNotification();
        }
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the value "1" shows the notification; anything else, including a missing key,
        // removes it.
        if (!"1".equals(stepInfo.getString("notification_bar", ""))) {
            manager.cancel(NOTIFY_ID);
            return;
        }
        // The same id is reused, so each call replaces the existing notification's text instead of
        // adding another; ongoing means it cannot be swiped away.
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("今日步数：" + step + "步")
                .setOngoing(true)
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops preference and sensor callbacks so nothing reaches the service after it is
        // destroyed.
        stepInfo.unregisterOnSharedPreferenceChangeListener(this);
        sensorManager.unregisterListener(this);
    }
}
