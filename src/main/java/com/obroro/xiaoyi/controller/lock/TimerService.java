/*
 * Runs in the background and polls the server for the user's riding status. getConnet starts it
 * either directly or, on SDK 20 and below, through a repeating three-second alarm. With flags "3"
 * on newer SDKs, onStartCommand starts a loop thread that calls getHttp every three seconds until
 * onDestroy clears pushthread. Each response is posted through EventUtil: a finished ride posts
 * once and uploads one location fix, and an ongoing ride uploads the first time it is seen and on
 * every fifth counted poll after that. stop cancels the alarm only.
 */
package com.obroro.xiaoyi.controller.lock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.map.LocationTask;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.RidingModel;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.Refer;

/**
 * 定时获取骑行信息的后台服务类
 */
public class TimerService extends Service {

    private static final String TAG = "TimerService";


    /**
     * Volatile because onDestroy writes it on one thread while the loop thread reads it on each
     * pass.
     */
    private volatile boolean pushthread = false;
    private ApiHelper apiHelper;
    private String logPath = "    TimerService    ";
    private UserPreferences userPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Ignores a null intent or one without "flags". START_REDELIVER_INTENT has the system
     * redeliver the last intent if it kills the service, so polling resumes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("flags")) {
            if ("3".equals(intent.getStringExtra("flags"))) {
                // Older SDKs make a single call here because the alarm set in getConnet restarts
                // the service every three seconds.
                if (Build.VERSION.SDK_INT > 20) {
                    getPushThread();
                } else {
                    getHttp();
                }
            } else if (CHECK_RIDING_ONCE.equals(intent.getStringExtra("flags"))) {
                getHttp();
            }

        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Starts the loop thread unless it already runs. It stops once pushthread is false.
     */
    public void getPushThread() {
        if (pushthread) return;
        pushthread = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pushthread) {
                    try {
                        Thread.sleep(3000);
                        getHttp();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static final String CHECK_RIDING_ONCE = "check_once";

    /**
     * Creates its helpers on first use and reads the user id again on each poll; every call gets a
     * fresh delegate with an empty message and an empty Toast holder.
     */
    public void getHttp() {
        if (apiHelper == null) {
            apiHelper = new ApiHelper(this);
        }
        if (userPreferences == null) {
            userPreferences = new UserPreferences(this);
        }

        final String userId = userPreferences.userId().get();
        Refer<Toast> refer = new Refer<Toast>();
        DefaultHttpUIDelegate closingDelegate = new DefaultHttpUIDelegate(TimerService.this, refer);
        apiHelper.getRiding(userId,
                closingDelegate, "",
                new ApiCallback<RidingModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse
                                                         response, RidingModel data) {
                        super.
                                onApiCallback(response, data);
                        if (response.isSuccessful()) {
                            if (data == null) return;
                            if (data.code
                                    .equals(Config.API_CODE_OK)) {
                                Log.i("even bus", "获取骑行信息   状态码" + data.code +
                                        " 骑行状态  " + data.getData().getR5_Status());
                                // A finished ride posts and uploads only once, because stopCheck
                                // suppresses repeats; the return keeps the upload counter
                                // unchanged.
                                if (data.getData().getR5_Status() == 0) {
                                    //结束骑行
                                    Log.i("timer", data.codeMsg);
                                    if (!stopCheck) {
                                        upLoaeLocation(userId, data.getData().getR6_BikeNo());
                                        EventUtil.post(data.getData());
                                        stopCheck = true;
                                    }
                                    return;
                                } else {
                                    //进行中的骑行
                                    stopCheck = false;
                                    EventUtil.post(data.getData());
                                    // The first ongoing response records rideTime and uploads at
                                    // once, then returns, so counting starts with the next poll;
                                    // rideTime is never reset within this service instance.
                                    if (rideTime == null) {
                                        rideTime = data.getData().getR2_RideTime();
                                        upLoaeLocation(userId, data.getData().getR6_BikeNo());
                                        return;
                                    }

                                }


                                // Uploads every fifth counted in-progress response; with 3 s polling,
                                // that is about every 15 s.
                                time++;
                                if (time % 5 == 0) {
                                    upLoaeLocation(userId, data.getData().getR6_BikeNo());
                                }

                            } else {
                                // A non-OK code posts the RIDE_FINISH constant instead of ride
                                // data.
                                EventUtil.post(CamelBikeFragment.RIDE_FINISH);
                            }

                        }


                    }
                });
    }

    //5米
    private int five_meter = -1;
    //100米
    private int meter100 = -1;
    //10米
    private int metter10 = -1;
    //骑行时间
    private String rideTime = null;
    //车牌号
    private String bikeNumber = "";
    private boolean stopCheck = false;//如果只发一次停止的不继续上报位置信息
    //上报用户位置的计数
    private int time = 0;

    @Override
    public void onDestroy() {
        // The loop thread exits after its current sleep, once this flag is false.
        pushthread = false;
        super.onDestroy();

    }

    /**
     * Builds the intent with flags "3", which turns on repeated polling.
     */
    public static void getConnet(Context mContext) {
        Intent intent = new Intent(mContext, TimerService.class);
        intent.putExtra("flags", "3");
        getConnet(mContext, intent);
    }

    /**
     * Newer SDKs start the service directly. Older ones register a repeating RTC_WAKEUP alarm that
     * fires now and every 3000 ms, with request code 0 and FLAG_UPDATE_CURRENT, so a matching
     * alarm's extras are replaced. Any exception is printed and swallowed.
     */
    public static void getConnet(Context mContext, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT > 20) {
                mContext.startService(intent);
            } else {
                PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (pendingIntent == null)
                    return;
                AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                if (manager == null)
                    return;
                //API 20 及以下，用闹钟定时启动服务
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3000, pendingIntent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PendingIntent matching ignores extras, so this cancels the alarm from getConnet(Context); it
     * neither stops the service nor ends the loop thread.
     */
    public static void stop(Context mContext) {
        Intent intent = new Intent(mContext, TimerService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent == null)
            return;
        AlarmManager mananger = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (mananger == null)
            return;
        mananger.cancel(pendingIntent);
    }

    /**
     * Hold the most recent fix; each location callback overwrites them.
     */
    double mlatitude = 0;//经纬度
    double mlongitude = 0;//经纬度

    /**
     * Asks for a high-precision fix and sends it with the bike number; the response is not used.
     * apiHelper is created in getHttp, which always runs before any call here.
     */
    private void upLoaeLocation(final String userId, final String bike_number) {
        LocationTask task = new LocationTask(getApplicationContext());
        task.heightPrecisionLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {

                mlatitude = location.getLatitude();
                mlongitude = location.getLongitude();
                apiHelper.sendRidingLocation(userId, bike_number, mlatitude,
                        mlongitude, null, "", new ApiCallback<BaseDTOModel>() {
                            @Override
                            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                                super.onApiCallback(response, data);
                            }
                        });

            }
        });

    }


}
