/*
 * Holds a Gson-serialised snapshot of the user settings kept in Configs and syncs it with a server
 * account. load copies the settings out of Configs, and save writes them back only when the
 * snapshot's timestamp is newer than the last sync. upload sends the current settings with the
 * stored account id and token. accParamsUpdated handles the settings string received for the
 * account: a missing or timestamp-less string causes an upload, while any other string is saved
 * locally.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

class Params {
    private static final String TAG = "Params";
    private static final boolean DEBUG = false;
    /**
     * Epoch seconds from SDateTime.getEpochTime; 0 marks an empty snapshot, and save compares this
     * value with the last sync timestamp.
     */
    int timestamp;
    String version;
    int  bgId;
    boolean needCopyPics;
    boolean isGuideOn;
    boolean isNotificationOn;
    int fontSize;
    int synchronization;

    Params() {
    }

    /**
     * Parse failures are caught and logged, as is a null parse result that makes copy throw.
     * Either way the fields keep their defaults, so isEmpty reports true.
     */
    Params(String config) {
        try {
            Params params = new Gson().fromJson(config, Params.class);
            copy(params);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    void copy(Params params) {
        timestamp = params.timestamp;
        version = params.version;
        bgId = params.bgId;
        needCopyPics = params.needCopyPics;
        isGuideOn = params.isGuideOn;
        isNotificationOn = params.isNotificationOn;
        fontSize = params.fontSize;
        synchronization = params.synchronization;
    }

    boolean isEmpty() {
        if (timestamp <= 0) {
            return true;
        } else  {
            return false;
        }
    }

    static void setVersion(SActivityBase host) {
        Configs.setParamsLastSyncVersion(SAppInfo.getVer(host));
    }

    /**
     * Returns without sending anything when there is no context or no logged-in account, meaning
     * an id of 0 or less or a missing or empty token.
     */
    static void upload(Context host) {
        if (host == null) return;
        SUserAcc ua = new SUserAcc();
        ua.load();

        if (ua.id <= 0 || ua.token == null || ua.token.isEmpty()) {
            return;
        }

        Gson gson = new Gson();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("id", "" + ua.id);
        paramMap.put("token", ua.token);
        paramMap.put("gid", SAppInfo.getGroupId(host));
        paramMap.put("pkg", host.getApplicationInfo().packageName);
        Params params = new Params();
        // load fills only the settings fields, so version and timestamp are stamped here before
        // serialising.
        params.load();
        params.version = SAppInfo.getVer(host);
        params.timestamp = SDateTime.getEpochTime();
        // Recorded before the post and regardless of its outcome. A later save carrying this same
        // timestamp is then skipped, because save requires a strictly newer one.
        Configs.setParamsLastSyncTimestamp(params.timestamp);
        paramMap.put("params", gson.toJson(params));

        SHttpApi api = new SHttpApi("https://api.notes-service.example/api/");
        api.post("groups/setparams", paramMap, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                // Invalid user: reset the stored account
                if (err == 100007) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                }
            }

            @Override
            public Class<?> getParseClass() {
                return null;
            }
        });
    }

    /**
     * Leaves timestamp and version untouched; the caller sets them.
     */
    void load() {
        bgId = Configs.getDefBgId();
        needCopyPics = Configs.needCopyPics();
        isGuideOn = Configs.isGuideOn();
        isNotificationOn = Configs.isNotificationOn();
        fontSize = Configs.getFontSize();
        synchronization = Configs.getSynchronization();
    }

    void save() {
        int lastTimestamp = Configs.getParamsLastSyncTimestamp();
        // For example, with a stored 1000, an incoming 1200 is applied and becomes the new last
        // sync timestamp, whereas an incoming 1000 or 900 changes nothing.
        if (timestamp > lastTimestamp) {
            Configs.setDefBgId(bgId);
            Configs.setCopyPics(needCopyPics);
            Configs.setGuideOn(isGuideOn);
            Configs.setNotificationOn(isNotificationOn);
            Configs.setFontSize(fontSize);
            Configs.setSynchronization(synchronization);

            Configs.setParamsLastSyncVersion(version);
            Configs.setParamsLastSyncTimestamp(timestamp);
        }
    }

    static void accParamsUpdated(SActivityBase host, String paramsStr) {
        if (paramsStr != null && !paramsStr.isEmpty()) {
            Params params = new Params(paramsStr);
            // A string that parses to a timestamp of 0 or less is treated like a missing one, so
            // the local settings are pushed to the server instead.
            if (params.isEmpty()) {
                Params.setVersion(host);
                Params.upload(host);
            } else {
                params.save();
            }
        } else {
            Params.setVersion(host);
            Params.upload(host);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
