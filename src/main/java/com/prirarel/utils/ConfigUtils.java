/*
 * Holds one process-wide store of configuration strings and caches typed channel and product
 * settings taken from it. init parses the config XML and then runs initConfigValue, which copies
 * selected keys out of configValues into fields, so those fields reflect only what the map held at
 * that moment. Callers read raw strings through getCustomValue, which hides any key in
 * forbiddenKeyList, and read the cached fields through plain getters. getChannelImgId also keeps
 * its value in shared preferences under MiddleUtils' init activity.
 */
package com.prirarel.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prirarel.error.ErrorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigUtils {
    private final static String TAG = "sdkTgs.cfgus";
    /**
     * volatile so that the double-checked getInstance never hands another thread a reference to a
     * partly built object.
     */
    private static volatile ConfigUtils instance = null;

    private String channelClassName = "";
    private String channelName = "";

    private String productKey = "";
    private String productId = "";
    private String channelIdentifier = "";

    private int channelId = 0;
    private int orgChannelId = 0;
    private int thirdChannelId = 0;

    private int channelImgId = 0;

    //keys that getCustomValue never returns
    public List<String> forbiddenKeyList = new ArrayList<>();
    /**
     * Filled through addConfigArrays, which replaces any earlier list under the same key.
     */
    public HashMap<String, List<String>> configArrays = new HashMap<>();

    /**
     * Source map for getCustomValue, getValue and initConfigValue; addValue replaces any earlier
     * value under the same key.
     */
    public HashMap<String, String> configValues = new HashMap<>();

    private ConfigUtils() {
        //only create instance by getInstance methods.
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static ConfigUtils getInstance() {
        if (instance == null) {
            synchronized (ConfigUtils.class) {
                if (instance == null) {
                    instance = new ConfigUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Parsing must come before initConfigValue because that step reads only configValues; an
     * exception from either step is logged and swallowed, and fields keep what they held.
     */
    public void init(Context context) {
        try {
            //parse/init config.xml
            XmlUtils.parseConfigXml(context);
            //init config variable
            initConfigValue();
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }

    }

    /**
     * Returns "" rather than null for a forbidden key, an absent key, a key mapped to null, or any
     * exception. Example: with configValues {"a":"1"} and "a" in forbiddenKeyList, the result is
     * "".
     */
    public String getCustomValue(String key) {
        try {
            String value = "";
            if (forbiddenKeyList.contains(key)) {
                return value;
            }
            if (configValues.get(key) == null) {
                return value;
            }

            return configValues.get(key);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
            return "";
        }
    }

    /**
     * Same lookup as getCustomValue but without the forbidden-key filter, so setup code can read
     * keys that callers are denied.
     */
    private String getValue(String key) {
        try {
            if (configValues.get(key) == null) {
                return "";
            }
            return configValues.get(key);
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
            return "";
        }
    }

    /**
     * Each string field is overwritten only when its key has a non-empty value, so values set
     * earlier through setProductKey or setProductId survive a config that lacks them.
     */
    private void initConfigValue() {
        try {
            //channel class
            channelClassName = getFactoryMiddle();
            //channel name
            initChannelName();
            String tmpstr;
            //productKey
            tmpstr = getValue("_hu_pk_");
            if (!TextUtils.isEmpty(tmpstr)) {
                productKey = tmpstr;
            }
            //productId
            tmpstr = getValue("_hu_pid_");
            if (!TextUtils.isEmpty(tmpstr)) {
                productId = tmpstr;
            }
            //channel identifier
            tmpstr = getValue("channel_identifier");
            if (!TextUtils.isEmpty(tmpstr)) {
                channelIdentifier = tmpstr;
            }
            //应用配置的渠道号(channelId)
            tmpstr = getValue("_hu_ci_");
            // Unlike the other ids, channelId is reset on every run: empty gives 0, an unparsable
            // value such as "12a" gives -1, and trimming lets " 12 " parse to 12.
            if (!TextUtils.isEmpty(tmpstr)) {
                try {
                    channelId = Integer.parseInt(tmpstr.trim());
                } catch (NumberFormatException e) {
                    channelId = -1;
                    ErrorUtils.printExceptionInfo(e);
                }
            } else {
                channelId = 0;
            }
            //应用配置的第三方渠道号(thirdChannelId)
            tmpstr = getValue("_hu_tci_");
            // An unparsable value gives -2, while an empty one leaves thirdChannelId unchanged.
            if (!TextUtils.isEmpty(tmpstr)) {
                try {
                    thirdChannelId = Integer.parseInt(tmpstr.trim());
                } catch (NumberFormatException e) {
                    thirdChannelId = -2;
                    ErrorUtils.printExceptionInfo(e);
                }
            }
            //orgChannelId
            tmpstr = getValue("_hu_oci_");
            // On a parse failure orgChannelId, like channelImgId below, keeps its previous value
            // instead of taking a sentinel.
            if (!TextUtils.isEmpty(tmpstr)) {
                try {
                    orgChannelId = Integer.parseInt(tmpstr.trim());
                } catch (NumberFormatException e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
            //channelImgId
            tmpstr = getValue("_hu_cii_");
            if (!TextUtils.isEmpty(tmpstr)) {
                try {
                    channelImgId = Integer.parseInt(tmpstr.trim());
                } catch (NumberFormatException e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        } catch (Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    /**
     * A non-zero stored preference wins and is returned as is. Otherwise a non-zero config value
     * is saved and returned: with nothing stored and config 5, it saves and returns 5, and if
     * config later says 7 the stored 5 is still returned. A zero config value is returned without
     * being saved.
     */
    public int getChannelImgId() {
        int channelImgIdTmp = (int) SpUtils.getSpData(MiddleUtils.getInstance().getInitActivity(),
                "huChannelImgId", 0);
        if (channelImgIdTmp != 0) {
            return channelImgIdTmp;
        }
        if (channelImgId != 0) {
            SpUtils.saveSpData(MiddleUtils.getInstance().getInitActivity(),
                    "huChannelImgId", channelImgId);
        }
        return channelImgId;
    }

    /**
     * The lookup key comes from EncryptUtils.getFactoryMiddle; a missing or empty value falls back
     * to "sample".
     */
    public String getFactoryMiddle() {
        String factoryMiddle = getValue(EncryptUtils.getFactoryMiddle());
        if (TextUtils.isEmpty(factoryMiddle)) {
            factoryMiddle = "sample";
        }
        return factoryMiddle;
    }

    public void initChannelName() {
        channelName = getValue("_hu_cn_");
        if (TextUtils.isEmpty(channelName)) {
            channelName = "sample";
        }
    }

    public String getProductKey() {
        if (TextUtils.isEmpty(productKey)) {
            Log.d(TAG, "gpk is empty");
        }
        return productKey;
    }

    public String getProductId() {
        if (TextUtils.isEmpty(productId)) {
            Log.d(TAG, "gpi is empty");
        }
        return productId;
    }

    public void setProductKey(String key) {
        this.productKey = key;
    }

    public void setProductId(String id) {
        this.productId = id;
    }

    public void addConfigArrays(String key, List<String> valueList) {
        if (configArrays.containsKey(key)) {
            configArrays.remove(key);
        }
        configArrays.put(key, valueList);
    }

    /**
     * Values added after init reach the cached fields only when initConfigValue runs again through
     * init.
     */
    public void addValue(String key, String value) {
        if (configValues.containsKey(key)) {
            configValues.remove(key);
        }
        configValues.put(key, value);
    }

    public String getChannelClassName() {
        return channelClassName;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelIdentifier() {
        return channelIdentifier;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getOrgChannelId() {
        return orgChannelId;
    }

    public int getThirdChannelId() {
        return thirdChannelId;
    }
}
