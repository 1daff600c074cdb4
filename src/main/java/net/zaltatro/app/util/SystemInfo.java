/*
 * Gathers device and process facts for the rest of the app. It builds a map of build properties,
 * parses a snapshot of the ps command's output, gives the default locale as a short tag, and
 * returns the platform's table of app-op names that Permissions.checkOp consults. Each method is
 * static and independent, and nothing is cached, so every call reads the system again. ProcessInfo
 * is the row type that getProcessList produces.
 */
package net.zaltatro.app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SystemInfo {

    public static final String TAG = SystemInfo.class.getSimpleName();

    /**
     * Values are strings; numbers are converted with String.valueOf, and a field the platform
     * leaves null is stored as null, which HashMap accepts. The ABI keys appear only from API 21
     * and the base OS and security patch keys only from API 23, so the key set differs by device.
     */
    public static Map<String, String> getDeviceBuildInfo() {
        Map<String, String> bundle = new HashMap<String, String>();
        bundle.put("IMEI", NetworkUtils.getImei());
        bundle.put("Build_ID", Build.ID);
        bundle.put("Build_DISPLAY", Build.DISPLAY);
        bundle.put("Build_PRODUCT", Build.PRODUCT);
        bundle.put("Build_DEVICE", Build.DEVICE);
        bundle.put("Build_BOARD", Build.BOARD);
        bundle.put("Build_MANUFACTURER", Build.MANUFACTURER);
        bundle.put("Build_BRAND", Build.BRAND);
        bundle.put("Build_MODEL", Build.MODEL);
        bundle.put("Build_BOOTLOADER", Build.BOOTLOADER);
        bundle.put("Build_HARDWARE", Build.HARDWARE);
        bundle.put("Build_SERIAL", Build.SERIAL);
        bundle.put("Build_HOST", Build.HOST);
        bundle.put("Build_USER", Build.USER);
        bundle.put("Build_TIME", String.valueOf(Build.TIME));
        bundle.put("Build_FINGERPRINT", Build.FINGERPRINT);

        if (Build.VERSION.SDK_INT >= 21) {
            bundle.put("Build_SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
            bundle.put("Build_SUPPORTED_32_BIT_ABIS", Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            bundle.put("Build_SUPPORTED_64_BIT_ABIS", Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        }

        bundle.put("Build_VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
        bundle.put("Build_VERSION_RELEASE", Build.VERSION.RELEASE);
        bundle.put("Build_VERSION_SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        bundle.put("Build_VERSION_CODENAME", String.valueOf(Build.VERSION.CODENAME));
        if (Build.VERSION.SDK_INT >= 23) {
            bundle.put("Build_VERSION_BASE_OS", Build.VERSION.BASE_OS);
            bundle.put("Build_VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
        }
        return bundle;
    }

    /**
     * return ps info
     */
    public static List<ProcessInfo> getProcessList() {
        List<ProcessInfo> psList = new ArrayList<ProcessInfo>();
        Process process = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            // Runs ps in a child process and reads its standard output line by line; an
            // IOException just returns the rows parsed so far.
            process = Runtime.getRuntime().exec("ps");
            ir = new InputStreamReader(process.getInputStream());
            br = new BufferedReader(ir);
            String line;
            while ((line = br.readLine()) != null) {
                // Splitting on a single space yields empty tokens for runs of spaces, which the
                // loop drops; for example "a  b" splits into "a", "" and "b", and only a and b are
                // kept.
                String[] temp = line.split(" ");
                List<String> psBean = new ArrayList<String>();
                for (String str: temp) {
                    if (!TextUtils.isEmpty(str)) psBean.add(str);
                }
                // Only rows of exactly nine tokens are kept, and token 7 is skipped. A row with
                // more or fewer tokens, such as one whose name contains a space, is dropped
                // without notice.
                if (psBean.size() == 9) {
                    ProcessInfo pBean = new ProcessInfo(psBean.get(0), psBean.get(1), psBean.get(2), psBean.get(3)
                            , psBean.get(4), psBean.get(5), psBean.get(6), psBean.get(8));
                    psList.add(pBean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(ir);
            if (process != null) {
                // Destroying the child in finally ends ps even when reading stopped early.
                process.destroy();
            }
        }
        return psList;
    }

    /*
     * get language
     */
    public static String getLocaleInfo() {
        Locale locale = Locale.getDefault();
        if (AppUtil.isDebug() && Build.VERSION.SDK_INT >= 21)
            Log.i(TAG, "Local -> " + "country: " + locale.getCountry() + ", display country: "
                    + locale.getDisplayCountry() + ",\n display language: " + locale.getLanguage()
                    + ", display language:" + locale.getDisplayLanguage() + ",\n display name: "
                    + locale.getDisplayName() + ",\n script:" + locale.getScript() + ", display script:"
                    + locale.getDisplayScript() + ",\n variant: " + locale.getVariant()
                    + ", display variant:" + locale.getDisplayVariant() + ",\n iso3 country:"
                    + locale.getISO3Country() + ",\n iso3 language:" + locale.getISO3Language()
                    +",\n toString:" + locale.toString());
        // Uses only the language and country codes: en and US give "en_US", and a locale without a
        // country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String[] getAppOpsOpStrings() {
        Class<?> clazz;
        String[] res = null;
        try {
            // Reads the private static array sOpToString by reflection, so get ignores its
            // argument. Each caught failure is printed and null is returned, which makes checkOp
            // let almost every op pass.
            clazz = Class.forName("android.app.AppOpsManager");
            Field f = clazz.getDeclaredField("sOpToString");
            f.setAccessible(true);
            res = (String[]) f.get(clazz);
            if (AppUtil.isDebug()) Log.d(TAG, "AppOpsManager sOpToString -> " + Arrays.toString(res));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * One parsed ps row with all eight values kept as raw strings. Only pid, ppid and name have
     * getters; the other values show up only in toString.
     */
    public static class ProcessInfo {
        private String root;
        private String pid;
        private String ppid;
        private String vsize;
        private String rss;
        private String wchan;
        private String pc;
        private String name;

        public ProcessInfo(String root, String pid, String ppid, String vsize, String rss
                , String wchan, String pc, String name) {
            this.root = root;
            this.pid = pid;
            this.ppid = ppid;
            this.vsize = vsize;
            this.rss = rss;
            this.wchan = wchan;
            this.pc = pc;
            this.name = name;
        }

        @Override
        public String toString() {
            return "ProcessBean -> root:" + root + "; pid:" + pid + "; ppid:" + ppid + "; vsize:" + vsize + ";\n rss:" + rss +
                    "; wchan:" + wchan + "; pc:" + pc + "; name:" + name + ";\n";
        }

        public String getPid() {
            return pid;
        }

        public String getPpid() {
            return ppid;
        }

        public String getName() {
            return name;
        }
    }

}
