/*
 * Gathers app version, network operator, Android ID, CPU name and core count, memory size, screen
 * size and a persistent device UUID into one process-wide instance. getInstance needs the static
 * context set first, then triggers the holder's lazy construction, whose constructor runs
 * initialize. Each probe has its own try block, so a failing probe leaves only its field at the
 * default. The UUID is read from shared preferences when present, otherwise derived from the
 * serial or Android ID or made random, and is then written back so later launches reuse it.
 */
package app.device.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.deviceid.util.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class DeviceInfo {
    /**
     * Shared by all instances; initialize overwrites it with whatever it is given, including null.
     */
    public static Context context;
    /**
     * Static guard: once set by any instance, every later initialize call skips all collection.
     */
    public static boolean initialized;
    public boolean loaded = false;
    public UUID deviceUuid = null;
    public String serialNumber = null;
    public String androidId = null;
    public String networkOperator = "";
    public String versionName = "0";
    public int versionCode = 0;
    public String cpuName = "unknow";
    public String cpuCount = "unknow";
    public String memorySize = "unknow";
    public String resolution = "unknow";
    public String imei = null;
    public boolean imeiRequested = false;

    public void initialize(Context context) {
        this.context = context;

        if (context != null && !initialized) {
            initialized = true;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                this.versionCode = pi.versionCode;
                this.versionName = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.networkOperator = telephonyManager.getNetworkOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Keeps the text after the first colon-plus-whitespace on the first line of
            // /proc/cpuinfo; for a line "Processor : ARMv7", array[1] is "ARMv7".
            String cpuName = "unknow";
            try {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine();
                String[] array = text.split(":\\s+", 2);
                for (int i = 0; i < array.length; i++) {
                    Log.i("getCpuName", array[i]);
                }
                cpuName = array[1];
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.cpuName = cpuName;


            String cpuCount;
            try {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        // Pattern.matches needs the whole name to match, so cpu0 to cpu9 are
                        // counted but cpufreq, cpuidle or cpu10 are not.
                        if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                            return true;
                        }
                        return false;
                    }
                });
                // If listFiles returns null, reading its length throws, and the catch stores
                // "unknow".
                cpuCount = "" + files.length;
            } catch (Exception e) {
                e.printStackTrace();
                cpuCount = "unknow";
            }
            this.cpuCount = cpuCount;


            {
                String result = null;
                try {
                    FileReader fr = new FileReader("/proc/meminfo");
                    BufferedReader br = new BufferedReader(fr, 8192);
                    // After splitting the first meminfo line on whitespace, index 1 holds the
                    // kilobyte number.
                    String[] arrayOfString = br.readLine().split("\\s+");
                    result = arrayOfString[1];
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                if (result != null) {
                    float kilobytes = Float
                            .valueOf(result)
                            .floatValue();
                    // Rounds kilobytes up to whole gigabytes: 3,900,000 / 1,048,576 ≈ 3.72, the
                    // ceiling gives 4, stored as "4GB".
                    int megabytes = (new Float(Math.ceil(new Float(kilobytes / (1024 * 1024)).doubleValue()))).intValue();
                    result = megabytes + "GB";
                } else {
                    result = "unknow";
                }
                this.memorySize = result;
            }

            {
                try {
                    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                    // Width then height in pixels, for example "1080x2340".
                    this.resolution = dm.widthPixels + "x" + dm.heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            UUID id = null;

            try {
                AppContextHolder.initialize();
                // A saved id wins, so the value stays stable across launches; a malformed saved
                // string makes fromString throw, jumping to the outer catch.
                String s = AppContextHolder.context.getSharedPreferences("d_data", Context.MODE_PRIVATE)
                        .getString("key_device_id", null);
                String str2;
                if (s != null) {
                    UUID uuid = UUID.fromString(s);
                    id = uuid;
                    str2 = "   UUID.fromString";
                } else {
                    // With no saved id, a serial other than the fixed zero string is hashed first;
                    // otherwise the Android ID path is taken.
                    if (serialNumber != null && !TextUtils.equals("000000000000000", serialNumber)) {
                        String str = serialNumber;
                        String packageName = null;
                        // packageName is null, so the hashed text is the serial followed by the
                        // literal "null"; the same input always yields the same name-based UUID.
                        id = UUID.nameUUIDFromBytes((str + packageName).getBytes("utf8"));
                        // These two specific results are replaced by a random UUID instead of
                        // being kept.
                        if (TextUtils.equals(id.toString(), "4ba36d23-a78c-3393-b490-0ef38019d8ff") ||
                                TextUtils.equals(id.toString(), "a739e25e-1b02-3ac2-89d8-f5d10fbc8856")) {
                            id = UUID.randomUUID();
                        }
                    } else {
                        try {
                            // For this one fixed Android ID a random UUID is used; a null
                            // androidId still goes to hashing, giving the UUID of "nullnull".
                            if (!"9774d56d682e549c".equals(androidId)) {
                                String str = androidId;
                                String packageName = null;
                                id = UUID.nameUUIDFromBytes((str + packageName).getBytes("utf8"));
                            } else {
                                id = UUID.randomUUID();
                            }
                        } catch (Exception e) {
                        }
                    }
                    str2 = "   no SPUtil";
                }

                // str2 only labels the log line with where the id came from.
                Log.d("show_device_id", id + str2);
                // Also applies to an id read from preferences, so a stored copy of this value is
                // replaced as well.
                if (id.toString().equals("d41d8cd9-8f00-3204-a980-0998ecf8427e")) {
                    id = UUID.randomUUID();
                }

                // Writes the id back even when it was just read; apply persists in the background.
                AppContextHolder.initialize();
                SharedPreferences.Editor editor = AppContextHolder.context
                        .getSharedPreferences("d_data", Context.MODE_PRIVATE).edit();
                editor.putString("key_device_id", id.toString());
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Assigned even after a failure above, so it stays null when no id was produced.
            this.deviceUuid = id;

        }


    }

    /**
     * 获取静态实例
     */
    public static DeviceInfo getInstance() {
        // The constructor reads this static field, so the singleton must not be built before a
        // context exists.
        if (context == null) {
            throw new RuntimeException("请先调用setContext()方法");
        }
        return InstanceHolder.instance;
    }

    /**
     * Passes the shared static context into initialize, which reassigns it to itself; a null
     * context leaves every field at its default.
     */
    public DeviceInfo() {
        this.initialize(this.context);
    }

    /**
     * 在静态内部类中实例化对象,由JVM保证线程安全
     */
    public static class InstanceHolder {
        public static DeviceInfo instance = new DeviceInfo();
    }

    /**
     * 获取SD卡安装状态
     *
     * @return true已安装，false未安装
     */
    public static boolean isExternalStorageMounted() {
        // A read-only mount reports a different state string, so only a writable mount gives true.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
