/*
 * Builds a device identity from three sources (the serial-number system property, the Android ID
 * setting and the wlan0 MAC address) and compares a stored identity string against them. The
 * constructor fills static fields shared by every instance, so each new instance overwrites the
 * values the others see. The identity prefers the Android ID, then the serial, then the MAC.
 * Verify expects a "|"-separated string of name|value pairs and needs at least two values to
 * match.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class IdentityUtil {
    private static String serialNumber;
    private static String androidId ;
    private static String macAddr ;
    private static String identity = "";
    private static int verifyCount = 0;
    /**
     * Also the delimiter Verify splits on, so a value containing "|" would shift the pairs.
     */
    private final String separator = "|";	//作为属性间隔符

	public IdentityUtil(Context mContext){
		serialNumber = getSerialNumber();
        androidId =  getAndroid_id(mContext);
        macAddr = getMacAddr();

        identity = androidId;
        // Fallback order: e.g. a null Android ID with serial "ABC123" gives "ABC123"; if both are
        // empty, the MAC is used, which may itself be "" or the default placeholder.
        if(identity == null || identity.isEmpty()) {
            identity = serialNumber;
        }
        if(identity == null || identity.isEmpty()) {
            identity = macAddr;
        }
    }

    /**
     * 获取设备的序列号
     */
    public String getSerialNumber() {
        String serialNumber = null;
        try {
            // SystemProperties is a hidden platform class reached by reflection; get is static, so
            // the receiver passed to invoke is ignored, and any failure leaves null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serialNumber;
    }

    /**
     * 取得Android_Id
     */
    public String getAndroid_id(Context mContext) {
        androidId = Settings.System.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(androidId == ""){
            androidId = null;
        }
        return androidId;
    }

    /**
     * 获取MAC地址
     */
    public String getMacAddr() {
        // Returned unchanged when no interface is named wlan0 or listing the interfaces fails.
        String MacAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if(macBytes == null) {
                        return ""; //Wifi未打开的情况下，这里可能返回null，给一个空串
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, and the
                        // trailing colon is then removed, e.g. bytes 0x0A, 0x1B give "0A:1B".
                        res1.append(String.format("%02X:",b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    MacAddress = res1.toString();
                }
            }

        } catch (Exception ex) {
        }
        return MacAddress;
    }

    public String getIdentity() {
        return identity;
    }

    //比较两串identity的相似度，如果两者至少有两组属性一致，则认为是同一台设备
    public boolean Verify(String verifyIdentity) {
	    boolean ret = true;
        verifyCount = 0;

        // Values sit at odd indexes: "androidId|a1|serialNumber|s9|macAddr|m" splits into six
        // items, with values at 1, 3 and 5.
        String[] videntity = verifyIdentity.split("\\|");
        // This device's attributes as name|value pairs, in the same form as verifyIdentity.
        String[] cidentity = ("androidId" + separator + androidId + separator + "serialNumber" + separator
                + serialNumber + separator + "macAddr" + separator + macAddr).split("\\|");
        // Each stored value is compared with all three local values, so a match counts even under
        // a different name; e.g. the same Android ID and serial give a count of 2 and a true
        // result.
        for(int i=1; i < videntity.length; i+=2) {
            if(null != videntity[i]) {
                for (int j = 1; j < cidentity.length; j += 2) {
                    if (videntity[i].equals(cidentity[j]))
                        verifyCount++;
                }
            }
        }

        if(verifyCount <= 1)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Builds a fresh instance, which also refreshes the shared static fields.
     */
    public static String getIdentity(Context mContext) {
	    return new IdentityUtil(mContext).getIdentity();
    }

}
