package mobi.zallefen.us.pushappsnews.models.api;

/**
 * This is the model class for the POST /devices/register in the API
 */
public class Device {
    /**
     * The Android application package
     */
    public String store_identifier;
    /**
     * The Google AdvertisingID - google play services API
     */
    public String ad_id;
    /**
     * The device identifier
     */
    public String device_id;
    /**
     * The device IMEI
     */
    public String imei;
    /**
     * The Android ID
     */
    public String android_id;
    /**
     * Android OS version
     */
    public String os_version;
    /**
     * The app version according to the Android Settings screen
     */
    public String app_version;
    /**
     * The timezone of the device
     */
    public String timezone;
    /**
     * The timezone UTC offset (in minutes)
     */
    public String utc_offset;
    /**
     * The token assigned by the device for push messages
     */
    public String push_token;
    /**
     * The country according to the device settings
     */
    public String country;
    /**
     * The ZalleFen V.1 SDK version code
     */
    public String zallefen_v1_sdk_version;
    /**
     * The ZalleFen V.2 SDK version code
     */
    public String zallefen_v2_sdk_version;
    /**
     * Informative string about the device (manufacturer and device name)
     */
    public String device_description;
    /**
     * The language according to the device settings
     */
    public String language;
    /**
     * The IP address is kept as text, like every other field here. DeviceUtils.getIPAddress gives
     * IPv4 in dotted form or IPv6 without its zone suffix. It returns an empty string instead of
     * null when no address is found.
     */
    public String ip;


}
