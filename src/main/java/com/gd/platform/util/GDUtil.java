/*
 * Static helpers for the SDK's Android client. They switch the Resources locale, pick a login-type
 * icon, turn objects into JSON strings with fastjson, convert text to and from Base64, hide the
 * soft keyboard, gather device build details and choose service URLs. The class keeps no state of
 * its own. The URL methods read the URL type from GDLib's config preferences. They either rewrite
 * GDConfig's static URL fields from one of two base-host sets or build a single URL from those
 * bases. setUrlType must run before any code reads the rewritten GDConfig fields, because those
 * fields keep their earlier values until it does.
 */
package com.gd.platform.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gd.sdk.GDLib;
import com.gd.utils.ResLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GDUtil {

    /**
     * Changes the Configuration object held by res in place, then passes it back through
     * updateConfiguration together with the current display metrics. Strings and drawables loaded
     * from res after this call resolve against the new locale; resources already loaded keep their
     * text.
     */
    public static void setLanguage(Resources res, Locale locale) {
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /**
     * Picks the icon from loginType first and subType second. Any loginType other than 1 to 5
     * leaves the ImageView's current image unchanged.
     */
    public static void setLoginTypeIcon(int loginType, ImageView ivLoginType, int subType) {
        // In this branch subType only chooses the drawable name. For example, loginType 1 with
        // subType 7 matches neither 0 nor 1, so it keeps the starting name "gd_login_type_trial".
        if (loginType == 1) {
            String resName = "gd_login_type_trial";
            if (subType == 0) {
                resName = "gd_login_type_facebook";
            } else if (subType == 1) {
                resName = "gd_login_type_line";
            }
            ivLoginType.setImageDrawable(ResLoader.getDrawable(ivLoginType.getContext(), resName));
        } else if (loginType == 2) {// 试玩帐号/快速体验登录
            // The trial icon is a bitmap built by GDBitmap, not a drawable looked up by name like
            // the other branches.
            ivLoginType.setImageBitmap(GDBitmap.getTrialBitmap(ivLoginType.getContext()));
        } else if (loginType == 3 || loginType == 4) {// 帐号登录
            ivLoginType.setImageDrawable(ResLoader.getDrawable(ivLoginType.getContext(), "gd_login_type_gamedreamer"));
        } else if (loginType == 5) {// Google signin
            ivLoginType.setImageDrawable(ResLoader.getDrawable(ivLoginType.getContext(), "gd_login_type_google"));
        }
    }

    /**
     * Keys each argument by its lowercased simple class name, so a String argument is stored under
     * "string". Two arguments of the same class share a key, and the later one replaces the
     * earlier. A null argument throws NullPointerException at getClass. Keys come from a HashMap,
     * so their order in the output is not fixed.
     */
    public static String toJson(Object... args) {
        Map<String, Object> dataMap = new HashMap<>();
        for (Object arg : args) {
            dataMap.put(arg.getClass().getSimpleName().toLowerCase(), arg);
        }
        return JSON.toJSON(dataMap).toString();
    }

    public static String toExtraJson(Object obj) {
        return JSON.toJSON(obj).toString();
    }

    /**
     * Wraps obj in a one-entry map so the output is a JSON object with the single field key.
     */
    public static String toExtraJson(String key, Object obj) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(key, obj);
        return JSON.toJSON(dataMap).toString();
    }

    /**
     * With WriteEnumUsingToString, enum values are written through toString() rather than by
     * constant name. For example, an enum constant GOLD whose toString returns "gold" appears as
     * "gold".
     */
    public static String toExtraJsonWithEnumToString(Object object) {
        return JSON.toJSONString(object,
                SerializerFeature.WriteEnumUsingToString);
    }

    /**
     * Flags 0 asks the input method service to hide the keyboard for the window that owns view,
     * using that view's window token.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Encodes the bytes of txt in the platform default charset. Base64.DEFAULT does not suppress
     * line wrapping, so long output holds line breaks and ends with a newline. Each "+" is then
     * replaced by "%2B" so the text can be placed in a URL parameter.
     */
    public static String base64Encode(String txt) {
        String encode = new String(Base64.encode(txt.getBytes(), Base64.DEFAULT)).replace("+", "%2B");
        return encode;
    }

    /**
     * Returns the empty string when decoding throws, for example on bad Base64 input. Callers
     * therefore cannot tell a failed decode from the decoding of empty text. The stack trace is
     * printed and nothing is rethrown.
     */
    public static String base64Decode(String txt) {
        String decode = "";
        try {
            decode = new String(Base64.decode(txt.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode;
    }

    /**
     * Compares lang ignoring case, so "zh_tw" matches "zh_TW". A null lang throws
     * NullPointerException. Every branch currently returns the same address, so the result does
     * not yet vary by language.
     */
    public static String getPrivacy(String lang) {
        if (lang.equalsIgnoreCase("zh_CN") || lang.equalsIgnoreCase("zh_TW") || lang.equalsIgnoreCase("zh_HK")) {
            return "https://www.studio-portal.example/CH/privacy.html";// 中文
        } else if (lang.equalsIgnoreCase("th_TH")) {
            return "https://www.studio-portal.example/CH/privacy.html";// 泰语
        } else if (lang.equalsIgnoreCase("ko_KR")) {
            return "https://www.studio-portal.example/CH/privacy.html";
        } else {
            return "https://www.studio-portal.example/CH/privacy.html";// 英语/其他
        }
    }

    /**
     * Follows the same language matching as getPrivacy and also returns one address on every
     * branch. A null lang throws.
     */
    public static String getServiceterms(String lang) {
        if (lang.equalsIgnoreCase("zh_CN") || lang.equalsIgnoreCase("zh_TW") || lang.equalsIgnoreCase("zh_HK")) {
            return "https://www.studio-portal.example/CH/serviceterms.html";// 中文
        } else if (lang.equalsIgnoreCase("th_TH")) {
            return "https://www.studio-portal.example/CH/serviceterms.html";// 泰语
        } else if (lang.equalsIgnoreCase("ko_KR")) {
            return "https://www.studio-portal.example/CH/serviceterms.html";
        } else {
            return "https://www.studio-portal.example/CH/serviceterms.html";// 英语/其他
        }
    }

    /**
     * Uses the same case-insensitive language matching as the two methods above, with one address
     * on every branch.
     */
    public static String getSuratcara(String lang) {
        if (lang.equalsIgnoreCase("zh_CN") || lang.equalsIgnoreCase("zh_TW") || lang.equalsIgnoreCase("zh_HK")) {
            return "https://www.studio-portal.example/CH/suratcara.html";// 中文
        } else if (lang.equalsIgnoreCase("th_TH")) {
            return "https://www.studio-portal.example/CH/suratcara.html";// 泰语
        } else if (lang.equalsIgnoreCase("ko_KR")) {
            return "https://www.studio-portal.example/CH/suratcara.html";
        } else {
            return "https://www.studio-portal.example/CH/suratcara.html";// 英语/其他
        }
    }

    /**
     * Collects raw device values under fixed keys for later emulator checks. It returns them as
     * strings and makes no judgement itself.
     */
    public static Map<String, String> getAndroidEmulatorData(Context ct) {
        Map<String, String> isEmulatorMap = new HashMap<>();
        String androidSerial = android.os.Build.SERIAL;// 设备号
        // Always left empty, so the "androidIMEI" entry is always "".
        String androidIMEI = "";
        TelephonyManager telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        String androidNetworkOperator = telephonyManager.getNetworkOperatorName();// 运营商信息
        // Seven Build fields joined with " , " separators and then lowercased. Any later matching
        // against this value should therefore compare with lowercase text.
        String androidBuildDetails = Build.FINGERPRINT + " , " + Build.DEVICE + " , " + Build.MODEL + " , " + Build.BRAND
                + " , " + Build.PRODUCT + " , " + Build.MANUFACTURER + " , " + Build.HARDWARE;
        androidBuildDetails = androidBuildDetails.toLowerCase();// Build信息
        // Null values become "" so that each of the four map entries always holds a string.
        if (androidSerial == null) {
            androidSerial = "";
        }
        if (androidNetworkOperator == null) {
            androidNetworkOperator = "";
        }
        isEmulatorMap.put("androidSerial", androidSerial);
        isEmulatorMap.put("androidIMEI", androidIMEI);
        isEmulatorMap.put("androidNetworkOperator", androidNetworkOperator);
        isEmulatorMap.put("androidBuildDetails", androidBuildDetails);
        return isEmulatorMap;
    }

    /**
     * Type 1 rewrites each GDConfig URL field from the _TW base hosts, and type 2 from the
     * _POSEIDON bases. The paths appended are the same in both branches. Any other type leaves
     * every field unchanged. The fields are global static state, so requests that read them before
     * this call use the earlier values.
     */
    public static void setUrlType(Context context) {
        int type = GDLib.getInstance().getConfigSP(context).getGDUrlType();
        if (type == 1) {
            // Each field is rebuilt from base plus path, not appended to its current value.
            // Repeated calls therefore give the same result.
            GDConfig.GD_LOGIN_FREE = GDConfig.GD_XMUSER_TW + "/user/freeLogin";
            GDConfig.GD_LOGIN_TRIAL = GDConfig.GD_XMUSER_TW + "/user/tourLogin";
            GDConfig.GD_LOGIN_THIRD = GDConfig.GD_XMUSER_TW + "/user/tpLogin";
            GDConfig.GD_LOGIN_MEMBER = GDConfig.GD_XMUSER_TW + "/user/phEmailLogin";
            GDConfig.GD_FORGET_SEND_EMAIL = GDConfig.GD_XMUSER_TW + "/user/forgetPwdMail";
            GDConfig.GD_FORGET_PASSWORD = GDConfig.GD_XMUSER_TW + "/user/forgotPwd";
            GDConfig.GD_LOGIN_BINDING_EMAIL = GDConfig.GD_XMUSER_TW + "/user/emailBind";
            GDConfig.GD_LOGIN_BINDING_PHONE = GDConfig.GD_XMUSER_TW + "/user/mobileBind";
            GDConfig.GD_LOGIN_BINDING_FACEBOOK = GDConfig.GD_XMUSER_TW + "/user/tourBindFB";
            GDConfig.GD_CHECK_UID = GDConfig.GD_XMUSER_TW + "/user/checkTouristPwd";
            GDConfig.GD_FIND_UID_BINDING_EMAIL = GDConfig.GD_XMUSER_TW + "/user/forgotNEmailBind";
            GDConfig.GD_FIND_UID_BINDING_MOBILE = GDConfig.GD_XMUSER_TW + "/user/forgotNMobileBind";
            GDConfig.GET_QUESTION_TYPE_LIST = GDConfig.GD_XMDATA_TW + "/enum/getCustomerType";
            GDConfig.GET_QUESTION_LIST = GDConfig.GD_XMCUSTOMER_TW + "/gameQuestion/question/list";
            GDConfig.SEND_QUESTION = GDConfig.GD_XMCUSTOMER_TW + "/gameQuestion/question/save";
            GDConfig.GET_QA_LIST = GDConfig.GD_XMCUSTOMER_TW + "/gameQuestion/answer/list";
            GDConfig.CS_SCORE = GDConfig.GD_XMCUSTOMER_TW + "/gameQuestion/question/mark";
            GDConfig.CS_SAVE = GDConfig.GD_XMCUSTOMER_TW + "/gameQuestion/answer/save";
            GDConfig.GET_SERVICE_LIST = GDConfig.GD_XMDATA_TW + "/server/get/server/list";
            GDConfig.APPOIT_SERVER = GDConfig.GD_XMDATA_TW + "/server/get/appoint/server";
            GDConfig.SAVE_SERVER = GDConfig.GD_XMDATA_TW + "/server/setNearestServer";
            GDConfig.GET_STORES = GDConfig.GD_XMDATA_TW + "/data/getStoreList";
            GDConfig.GD_SYSTEM_MESSAGE = GDConfig.GD_XMDATA_TW + "/data/getGameMessage";
            GDConfig.GD_GAME_GIFT_LIST = GDConfig.GD_XMACTIVITY_TW + "/active/getGamePackage";
            GDConfig.GD_CHECK_SERVER_ENC = GDConfig.GD_XMDATA_TW + "/server/checkEnc";
            GDConfig.GD_CHECK_SERVER = GDConfig.GD_XMDATA_TW + "/server/check";
            GDConfig.GD_GET_GAME_GIFT = GDConfig.GD_XMACTIVITY_TW + "/active/getGamePackageNum";
            GDConfig.GD_RESET_PASSWORD = GDConfig.GD_XMUSER_TW + "/user/changePwd";
            GDConfig.GD_GET_PHONE_AREA = GDConfig.GD_XMDATA_TW + "/enum/getPhoneArea";
            GDConfig.GD_GET_PAY_LIST = GDConfig.GD_XMDATA_TW + "/payChannel/getGamePayChannel";
            GDConfig.GD_GET_ITEM_LIST = GDConfig.GD_XMDATA_TW + "/item/get/itemList";
            GDConfig.GD_GET_ORDER = GDConfig.GD_XMPAY_TW + "/google/order";
            GDConfig.GD_PAY = GDConfig.GD_XMPAY_TW + "/google/pay";
            GDConfig.GD_PAY_MISS = GDConfig.GD_XMPAY_TW + "/google/pay4miss";
            GDConfig.TEST_TOUR_LOGIN_URL = GDConfig.GD_XMUSER_TW + "/user/tourLogin";
            GDConfig.ERR_LOG_URL = GDConfig.GD_XMERRORLOG_TW + "/errorlog/sdk";
            GDConfig.EVENT_LOG_URL = GDConfig.GD_XMLOG_TW + "/log/db";

            GDConfig.GD_FORGET_SMS = GDConfig.GD_XMUSER_TW + "/user/forgetPwdSMS";
            GDConfig.GD_BIND_SMS = GDConfig.GD_XMUSER_TW + "/user/userBindSMS";
            GDConfig.GD_BIND_VALID_SMS = GDConfig.GD_XMUSER_TW + "/user/validsms";
            GDConfig.GD_VALID_EMAIL = GDConfig.GD_XMUSER_TW + "/user/validmail";
            GDConfig.GD_ADV_START = GDConfig.GD_XMADV_TW + "/adv/openApps";
        } else if (type == 2) {
            // Mirrors the type-1 branch field by field, with the _POSEIDON bases in place of the
            // _TW ones.
            GDConfig.GD_LOGIN_FREE = GDConfig.GD_XMUSER_POSEIDON + "/user/freeLogin";
            GDConfig.GD_LOGIN_TRIAL = GDConfig.GD_XMUSER_POSEIDON + "/user/tourLogin";
            GDConfig.GD_LOGIN_THIRD = GDConfig.GD_XMUSER_POSEIDON + "/user/tpLogin";
            GDConfig.GD_LOGIN_MEMBER = GDConfig.GD_XMUSER_POSEIDON + "/user/phEmailLogin";
            GDConfig.GD_FORGET_SEND_EMAIL = GDConfig.GD_XMUSER_POSEIDON + "/user/forgetPwdMail";
            GDConfig.GD_FORGET_PASSWORD = GDConfig.GD_XMUSER_POSEIDON + "/user/forgotPwd";
            GDConfig.GD_LOGIN_BINDING_EMAIL = GDConfig.GD_XMUSER_POSEIDON + "/user/emailBind";
            GDConfig.GD_LOGIN_BINDING_PHONE = GDConfig.GD_XMUSER_POSEIDON + "/user/mobileBind";
            GDConfig.GD_LOGIN_BINDING_FACEBOOK = GDConfig.GD_XMUSER_POSEIDON + "/user/tourBindFB";
            GDConfig.GD_CHECK_UID = GDConfig.GD_XMUSER_POSEIDON + "/user/checkTouristPwd";
            GDConfig.GD_FIND_UID_BINDING_EMAIL = GDConfig.GD_XMUSER_POSEIDON + "/user/forgotNEmailBind";
            GDConfig.GD_FIND_UID_BINDING_MOBILE = GDConfig.GD_XMUSER_POSEIDON + "/user/forgotNMobileBind";
            GDConfig.GET_QUESTION_TYPE_LIST = GDConfig.GD_XMDATA_POSEIDON + "/enum/getCustomerType";
            GDConfig.GET_QUESTION_LIST = GDConfig.GD_XMCUSTOMER_POSEIDON + "/gameQuestion/question/list";
            GDConfig.SEND_QUESTION = GDConfig.GD_XMCUSTOMER_POSEIDON + "/gameQuestion/question/save";
            GDConfig.GET_QA_LIST = GDConfig.GD_XMCUSTOMER_POSEIDON + "/gameQuestion/answer/list";
            GDConfig.CS_SCORE = GDConfig.GD_XMCUSTOMER_POSEIDON + "/gameQuestion/question/mark";
            GDConfig.CS_SAVE = GDConfig.GD_XMCUSTOMER_POSEIDON + "/gameQuestion/answer/save";
            GDConfig.GET_SERVICE_LIST = GDConfig.GD_XMDATA_POSEIDON + "/server/get/server/list";
            GDConfig.APPOIT_SERVER = GDConfig.GD_XMDATA_POSEIDON + "/server/get/appoint/server";
            GDConfig.SAVE_SERVER = GDConfig.GD_XMDATA_POSEIDON + "/server/setNearestServer";
            GDConfig.GET_STORES = GDConfig.GD_XMDATA_POSEIDON + "/data/getStoreList";
            GDConfig.GD_SYSTEM_MESSAGE = GDConfig.GD_XMDATA_POSEIDON + "/data/getGameMessage";
            GDConfig.GD_GAME_GIFT_LIST = GDConfig.GD_XMACTIVITY_POSEIDON + "/active/getGamePackage";
            GDConfig.GD_CHECK_SERVER_ENC = GDConfig.GD_XMDATA_POSEIDON + "/server/checkEnc";
            GDConfig.GD_CHECK_SERVER = GDConfig.GD_XMDATA_POSEIDON + "/server/check";
            GDConfig.GD_GET_GAME_GIFT = GDConfig.GD_XMACTIVITY_POSEIDON + "/active/getGamePackageNum";
            GDConfig.GD_RESET_PASSWORD = GDConfig.GD_XMUSER_POSEIDON + "/user/changePwd";
            GDConfig.GD_GET_PHONE_AREA = GDConfig.GD_XMDATA_POSEIDON + "/enum/getPhoneArea";
            GDConfig.GD_GET_PAY_LIST = GDConfig.GD_XMDATA_POSEIDON + "/payChannel/getGamePayChannel";
            GDConfig.GD_GET_ITEM_LIST = GDConfig.GD_XMDATA_POSEIDON + "/item/get/itemList";
            GDConfig.GD_GET_ORDER = GDConfig.GD_XMPAY_POSEIDON + "/google/order";
            GDConfig.GD_PAY = GDConfig.GD_XMPAY_POSEIDON + "/google/pay";
            GDConfig.GD_PAY_MISS = GDConfig.GD_XMPAY_POSEIDON + "/google/pay4miss";
            GDConfig.TEST_TOUR_LOGIN_URL = GDConfig.GD_XMUSER_POSEIDON + "/user/tourLogin";
            GDConfig.ERR_LOG_URL = GDConfig.GD_XMERRORLOG_POSEIDON + "/errorlog/sdk";
            GDConfig.EVENT_LOG_URL = GDConfig.GD_XMLOG_POSEIDON + "/log/db";
            GDConfig.GD_FORGET_SMS = GDConfig.GD_XMUSER_POSEIDON + "/user/forgetPwdSMS";
            GDConfig.GD_BIND_SMS = GDConfig.GD_XMUSER_POSEIDON + "/user/userBindSMS";
            GDConfig.GD_BIND_VALID_SMS = GDConfig.GD_XMUSER_POSEIDON + "/user/validsms";
            GDConfig.GD_VALID_EMAIL = GDConfig.GD_XMUSER_POSEIDON + "/user/validmail";
            GDConfig.GD_ADV_START = GDConfig.GD_XMADV_POSEIDON + "/adv/openApps";
        }
    }

    /**
     * Builds the URL directly from the base for types 1 and 2, so the result does not depend on
     * whether setUrlType has run. Any other type falls back to GDConfig.GD_ADV_START as currently
     * set.
     */
    public static String getADUrl(Context context) {
        int type = GDLib.getInstance().getConfigSP(context).getGDUrlType();
        if (type == 1) {
            return GDConfig.GD_XMADV_TW + "/adv/openApps";
        }
        if (type == 2) {
            return GDConfig.GD_XMADV_POSEIDON + "/adv/openApps";
        }
        return GDConfig.GD_ADV_START;
    }

    /**
     * Uses the same selection as getADUrl, building "/errorlog/sdk" on the chosen base. Any other
     * type falls back to GDConfig.ERR_LOG_URL.
     */
    public static String getErrorLogUrl(Context context) {
        int type = GDLib.getInstance().getConfigSP(context).getGDUrlType();
        if (type == 1) {
            return GDConfig.GD_XMERRORLOG_TW + "/errorlog/sdk";
        }
        if (type == 2) {
            return GDConfig.GD_XMERRORLOG_POSEIDON + "/errorlog/sdk";
        }
        return GDConfig.ERR_LOG_URL;
    }

    /**
     * Uses the same selection again for "/log/db". Any other type falls back to
     * GDConfig.EVENT_LOG_URL.
     */
    public static String getLogUrl(Context context) {
        int type = GDLib.getInstance().getConfigSP(context).getGDUrlType();
        if (type == 1) {
            return GDConfig.GD_XMLOG_TW + "/log/db";
        }
        if (type == 2) {
            return GDConfig.GD_XMLOG_POSEIDON + "/log/db";
        }
        return GDConfig.EVENT_LOG_URL;
    }
}
