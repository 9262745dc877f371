/*
 * Gathers device, app and locale facts for callers: identifiers, the Play services advertising ID,
 * language and country, API level, manufacturer and device, app version, time zone, package name
 * and a network IP address. A lookup that can fail catches the exception, reports it through
 * CustomLogger.logException and returns null instead of throwing. The IP address is the exception:
 * it returns an empty string. Reading the IMEI requires the READ_PHONE_STATE permission check to
 * pass.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtils {
    public final static int IMEI = 1;
    public final static int ANDROID_ID = 2;

    private final static String TAG = "DeviceUtils";

    /**
     * The device ID is simply the Android ID, so it is null whenever getAndroidId fails.
     */
    public static String getDeviceId(Context context) {

            return 	getAndroidId(context);
    }

    /**
     * Get Google AdvertisingId with play services
     *
     * @return Advertising ID of null if this feature doesn't exists or play services not installed
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo;
        String id = null;
        try {
            // Any exception from the Play services client is logged to analytics and leaves id
            // null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = adInfo.getId();
        } catch ( Exception e ) {
            CustomLogger.logException(TAG, e);
        }
        return id;
    }

    public static String getDeviceLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceCountry()
    {
        return Locale.getDefault().getCountry();
    }


    public static int getOSVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceType()
    {
        // Joins the manufacturer and the device codename with one space.
        return Build.MANUFACTURER +  " " + Build.DEVICE;
    }

    public static String getAppVersion(Context context)
    {
        String result = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns versionName. If the package cannot be found, the error is logged and null is
            // returned.
            result = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            CustomLogger.logException(TAG, e);
        }
        return result;
    }

    public static String getTimeZoneOffset()
    {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // The offset is taken at the current instant, so daylight saving is included. For example,
        // 19,800,000 ms becomes 330 and -18,000,000 becomes -300.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60;
        return offsetFromUtc + "";
    }

    public static String getTimeZoneDescription()
    {
        TimeZone tz = TimeZone.getDefault();
        // The daylight flag is false, so this is the short name for standard time, localized with
        // the default locale.
        return tz.getDisplayName(false, TimeZone.SHORT,  Locale.getDefault());
    }

    public static String getPackageName(Context context){
        return context.getApplicationContext().getPackageName();
    }

    /**
     * @return the device IMEI, or null if unavailable or the permission is missing
     */
    public static String getIMEI(Context context)
    {
        String result = null;
        try {
            // The permission is checked first, so TelephonyManager is never queried without it. An
            // empty ID is turned into null, leaving callers only one case to test.
            if (hasReadPhoneStatePermission(context)){
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                result = tm.getDeviceId();
                if (result == null || result.length() == 0) {
                    result = null;
                }
            }
        }
        catch (Exception e) {
            CustomLogger.logException(TAG, e);
        }
        return result;
    }

    /**
     * @return the Android ID, or null if it can't be read
     */
    public static String getAndroidId(Context context)
    {
        String result = null;
        try {
            // Read from secure settings; any exception is logged and yields null.
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {

            CustomLogger.logException(TAG, e);
        }
        return result;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        // checkCallingOrSelfPermission passes if either this app or a process calling in through
        // IPC holds the permission.
        int res = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            // Walks every interface and each of its addresses in enumeration order, skips
            // loopback, and returns the first address of the requested family in upper case.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // The IPv6 scope suffix is dropped, so FE80::1%WLAN0 becomes
                                // FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CustomLogger.logException(TAG, ex);
        }
        // Reached when no address matches or when enumeration throws.
        return "";
    }


}
