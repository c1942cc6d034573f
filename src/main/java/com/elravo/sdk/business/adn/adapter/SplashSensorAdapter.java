/*
 * Wraps a splash ad object and forwards show, destroy and top-view calls to it, adding two
 * behaviours of its own: motion-sensor monitoring while the ad is shown, and a timeout that
 * reports event 11 on its own. Showing starts the sensors before the wrapped ad is displayed; each
 * sensor match appends a type code to a shared list, which getMeetSensorList exposes only while
 * monitoring is active. When the ad network reports a show, a delayed task may be posted that
 * calls onAdEvent(11); a click or events 10, 11, 43 or 44 cancel it, and events 10 and 11 also
 * stop the sensors. The sensor manager, the four listeners, the match list and the monitoring flag
 * are reset on every start and cleared on every stop or destroy.
 */
package com.elravo.sdk.business.adn.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.elravo.adn.extend.ShakeParams;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.detect.SplashBannerDetector;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.sensor.MotionSensor;
import com.elravo.sdk.business.sensor.SensorConfig;
import com.elravo.sdk.business.sensor.SensorListener;
import com.elravo.sdk.business.sensor.SensorUtils;
import com.elravo.sdk.business.sensor.ShakeSensor;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.util.AdStatistics;
import com.elravo.sdk.util.AdnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SplashSensorAdapter extends BaseAdnAdapter {
    protected SplashAdnBase splashAd;
    /**
     * Delay between the network's show report and the timeout reporting event 11: 5500 ms, so 5.5
     * seconds.
     */
    private static final long DELAY_MS = 5500;

    private static final String TAG = "spl_adapter";

    public SplashSensorAdapter(AdnProduct adnProduct, SplashAdnBase adnBase, AdRequest adRequest) {
        super(adnProduct, adRequest);
        this.splashAd = adnBase;
        // The match list is final and has no initializer, so it is created here once; every later
        // start and stop only clears it and never replaces it.
        meetSensorTypes = new ArrayList<Integer>();
    }

    @Override
    public final int getAdType() {
        // Fixed code returned for every instance; the method is final, so subclasses cannot return
        // a different type.
        return 5;
    }

    @Override
    public void destroy() {
        // The wrapped ad is destroyed first, then the sensors are unregistered so no listener
        // outlives the ad, and only then does base cleanup run.
        splashAd.destroy();
        stopSensorMonitor();
        super.destroy();
    }

    public void show(ViewGroup container) {
        // Sensors start before the ad is displayed so that motion during display is captured;
        // starting also wipes matches left over from an earlier show.
        startSensorMonitor();
        splashAd.show(container);
        // Banner-style detection runs only when both the global SDK config and the wrapped ad
        // enable it.
        if (AdSdkBase.getInstance().getSdkConfig().enableSplashBannerDetect() && splashAd.enableSplashBannerStyleDetect()) {
            SplashBannerDetector.getInstance().detect(container, splashAd);
        }
        AdStatistics.recordShow(this);
    }

    @Override
    public void reportShowFromAdn() {
        super.reportShowFromAdn();
        // Adn ids 12 and 13, and slots with a positive download-pop time, get no timeout. For all
        // others any pending task is removed before reposting, so a repeated show report restarts
        // the 5.5 s window instead of queuing a second task.
        if (splashAd.getAdnInfo().getAdnId() != 12 && splashAd.getAdnInfo().getAdnId() != 13 && !hasDownloadPopTime()) {
            ThreadUtil.removeRunnable(timeoutTask);
            ThreadUtil.postDelayed(2, timeoutTask, DELAY_MS);
        }
    }

    private boolean hasDownloadPopTime() {
        if (serverConfig != null && adEngine != null) {
            // The slot config is in seconds and defaults to 0, so an unset key yields false; for
            // example 3 becomes 3000 ms and yields true. It also returns false whenever
            // serverConfig or adEngine is null.
            long downloadPopTimeInSeconds = serverConfig.getSlotLong(adEngine.getSlotKey(), "noah_downloadpop_time", 0L);
            long downloadPopTimeInMs = downloadPopTimeInSeconds * 1000;
            return (downloadPopTimeInMs > 0);
        }
        return false;
    }

    @Override
    public void handleDefaultClick() {
        // A click cancels the pending timeout, so event 11 is not reported after the user has
        // interacted.
        ThreadUtil.removeRunnable(timeoutTask);
        super.handleDefaultClick();
    }

    @Override
    public void onAdEvent(int event, Object data) {
        // Four events cancel the timeout, but only 10 and 11 also stop the sensors. Because the
        // timeout itself calls this method with 11, its firing also stops the sensors before the
        // base handler runs.
        if (event == 10 || event == 11 || event == 43 || event == 44) {
            ThreadUtil.removeRunnable(timeoutTask);
        }
        if (event == 11 || event == 10) {
            stopSensorMonitor();
        }
        super.onAdEvent(event, data);
    }

    /**
     * Calls the overridden onAdEvent rather than the base one, so a timeout gets the same
     * cancel-and-stop handling as a real event 11.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            //超时后补发广告事件
            onAdEvent(11, null);
        }
    };

    /**
     * The top-view and origin-data methods pass straight through to the wrapped ad and keep no
     * state here.
     */
    public void showTopViewAd(ViewGroup container) {
        splashAd.showTopViewAd(container);
    }

    public void closeTopViewAd() {
        splashAd.closeTopViewAd();
    }

    public boolean hasTopViewAd() {
        return splashAd.hasTopViewAd();
    }

    public Object getTopViewAd() {
        return splashAd.getTopViewAd();
    }

    public JSONObject getOriginData() {
        return splashAd.getOriginData();
    }

    /************************************** 传感器监听 ************************************/

    private ShakeSensor shakeMonitor;
    private MotionSensor fallMonitor;
    private MotionSensor turnMonitor;
    private MotionSensor twistMonitor;
    private SensorManager sensorManager;
    /**
     * Holds codes 1 for shake, 2 for fall, 3 for turn and 4 for twist, appended on each match; a
     * listener that matches twice adds its code twice.
     */
    private final List<Integer> meetSensorTypes;
    /**
     * True only between a start that passed every config check and the next stop; while false,
     * getMeetSensorList returns null.
     */
    private boolean sensorMonitoring = false;

    private void startSensorMonitor() {
        // State is reset before any early return, so a skipped start leaves no stale matches and
        // reports monitoring as off.
        meetSensorTypes.clear();
        sensorMonitoring = false;
        if (AdnUtils.isHcAdn(splashAd.getAdnInfo().getAdnId())) {
            RunLog.d(TAG, "start sensor monitor, is hc ad, do nothing");
            return;
        }
        // The slot switch must be exactly 1; the default of 0 leaves monitoring off.
        int sensorCtrl = AdContextProvider.getAdContext().getServerConfig().getSlotIntConfig(splashAd.getSlotKey(), "splash_tp_sensor_sens_ctrl", 0);
        if (sensorCtrl != 1) {
            RunLog.d(TAG, "start sensor monitor, is disable, do nothing, slot: " + splashAd.getSlotKey());
            return;
        }
        String shakeCfg = AdContextProvider.getAdContext().getServerConfig().getAdnStringConfig(splashAd.getSlotKey(), splashAd.getAdnInfo().getAdnId(), "splash_tp_shake_sensor_cfg", "");
        int fallMotionTime = AdContextProvider.getAdContext().getServerConfig().getAdnIntConfig(splashAd.getSlotKey(), splashAd.getAdnInfo().getAdnId(), "splash_tp_fall_sensor_cfg", -1);
        int turnMotionTime = AdContextProvider.getAdContext().getServerConfig().getAdnIntConfig(splashAd.getSlotKey(), splashAd.getAdnInfo().getAdnId(), "splash_tp_turn_sensor_cfg", -1);
        int twistMotionTime = AdContextProvider.getAdContext().getServerConfig().getAdnIntConfig(splashAd.getSlotKey(), splashAd.getAdnInfo().getAdnId(), "splash_tp_twist_sensor_cfg", -1);
        // The defaults "" and -1 mean unset. Monitoring proceeds if the shake config is valid or
        // any of the three times is positive.
        if (!SensorUtils.isValidShakeConfig(shakeCfg) && fallMotionTime <= 0 && turnMotionTime <= 0 && twistMotionTime <= 0) {
            RunLog.d(TAG, "start sensor monitor, all config is invalid, do nothing, slot: " + splashAd.getSlotKey());
            return;
        }
        sensorMonitoring = true;
        // The manager is fetched lazily, and stopSensorMonitor sets it to null, so each start
        // after a stop fetches it again.
        if (sensorManager == null) {
            sensorManager = (SensorManager) AdContextProvider.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (StringUtil.isNotEmpty(shakeCfg)) {
            // Listeners are created once and reused across shows; each start only refreshes their
            // data or config.
            if (shakeMonitor == null) {
                shakeMonitor = new ShakeSensor(new ShakeSensor.ShakeCallback() {
                    @Override
                    public void onMatch(ShakeParams result) {
                        RunLog.d(TAG, "match shake");
                        meetSensorTypes.add(1);
                    }
                });
            }
            shakeMonitor.setData(shakeCfg);
        }
        if (fallMotionTime > 0) {
            if (fallMonitor == null) {
                fallMonitor = new MotionSensor(new MotionSensor.MotionCallback() {
                    @Override
                    public void onMatch(ShakeParams result) {
                        RunLog.d(TAG, "match fall");
                        meetSensorTypes.add(2);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
            // Each motion listener gets the same type code it appends on a match, with the
            // configured time as its threshold.
            SensorConfig config = new SensorConfig();
            config.type = 2;
            config.threshold = fallMotionTime;
            fallMonitor.setConfig(config);
        }
        if (turnMotionTime > 0) {
            if (turnMonitor == null) {
                turnMonitor = new MotionSensor(new MotionSensor.MotionCallback() {
                    @Override
                    public void onMatch(ShakeParams result) {
                        RunLog.d(TAG, "match turn");
                        meetSensorTypes.add(3);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
            SensorConfig config = new SensorConfig();
            config.type = 3;
            config.threshold = turnMotionTime;
            turnMonitor.setConfig(config);
        }
        if (twistMotionTime > 0) {
            if (twistMonitor == null) {
                twistMonitor = new MotionSensor(new MotionSensor.MotionCallback() {
                    @Override
                    public void onMatch(ShakeParams result) {
                        RunLog.d(TAG, "match twist");
                        meetSensorTypes.add(4);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
            SensorConfig config = new SensorConfig();
            config.type = 4;
            config.threshold = twistMotionTime;
            twistMonitor.setConfig(config);
        }
        // Registration depends on which listeners exist, not on this call's config, so a listener
        // built during an earlier start is registered again.
        registerSensors();
    }

    private void registerSensors() {
        if (sensorManager != null) {
            RunLog.d(TAG, "register sensor listener, slot: " + splashAd.getSlotKey());
            if (fallMonitor != null) {
                RunLog.d(TAG, "register sensor monitor, type fall");
                registerMonitor(fallMonitor, false);
            }
            if (turnMonitor != null) {
                RunLog.d(TAG, "register sensor monitor, type turn");
                registerMonitor(turnMonitor, false);
            }
            if (twistMonitor != null) {
                RunLog.d(TAG, "register sensor monitor, type twist");
                registerMonitor(twistMonitor, false);
            }
            if (shakeMonitor != null) {
                RunLog.d(TAG, "register sensor monitor, type shake");
                registerMonitor(shakeMonitor, true);
            }
        }
    }

    private void stopSensorMonitor() {
        if (sensorManager != null) {
            RunLog.d(TAG, "unregister sensor listener, slot: " + splashAd.getSlotKey());
            if (shakeMonitor != null) {
                RunLog.d(TAG, "unregister sensor monitor, type shake");
                stopMonitor(shakeMonitor);
            }
            if (fallMonitor != null) {
                RunLog.d(TAG, "unregister sensor monitor, type fall");
                stopMonitor(fallMonitor);
            }
            if (turnMonitor != null) {
                RunLog.d(TAG, "unregister sensor monitor, type turn");
                stopMonitor(turnMonitor);
            }
            if (twistMonitor != null) {
                RunLog.d(TAG, "unregister sensor monitor, type twist");
                stopMonitor(twistMonitor);
            }
            // With the manager set to null, registerMonitor and unregisterMonitor do nothing until
            // the next start fetches it again.
            sensorManager = null;
        }
        // The list and the flag are cleared even when no manager was ever obtained.
        meetSensorTypes.clear();
        sensorMonitoring = false;
    }

    private void stopMonitor(SensorListener listener) {
        // The listener is marked stopped and reset before it is unregistered; unregisterListener
        // with only a listener removes it from every sensor, both the accelerometer and the
        // gyroscope.
        listener.setStopped(true);
        listener.reset();
        unregisterMonitor(listener);
    }

    private void registerMonitor(SensorListener listener, boolean listenerShake) {
        if (sensorManager != null) {
            if (listenerShake) {
                // Only the shake listener also receives accelerometer events; every listener is
                // registered for the gyroscope, at the SENSOR_DELAY_GAME rate.
                sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterMonitor(SensorListener listener) {
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * Returns null rather than an empty list, which separates "not monitoring" from "no match
     * yet". The unmodifiable view wraps the live list, so it reflects later matches and clears.
     */
    public List<Integer> getMeetSensorList() {
        if (!sensorMonitoring) {
            return null;
        }
        return Collections.unmodifiableList(meetSensorTypes);
    }
}
