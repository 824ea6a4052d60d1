/*
 * Wraps the server's timestamp and user-data endpoints over SHttpApi and turns each reply into a
 * call on a typed handler. For the user-data calls, userParams supplies the signed-in account's
 * fields. call then posts them, or answers at once with null data when there is no account. Every
 * answer goes through answer, which posts onto mHandler, so handlers run on the looper chosen at
 * construction even on the immediate no-account path. Null Data means failure, and each handler
 * maps it to its own default.
 */
package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Calls to the app's server; every answer is delivered on the looper given (the main one by default). */
public class SApiBase {
    private static final String TAG = "SApiBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private static final String API_URL = "https://api.notes-service.example/api/";

    public interface TimestampRespHandler {
        void respHandler(int timestamp);
    }

    public interface UserDataSyncRespHandler {
        void respHandler(int errCode, int len);
    }

    public interface UserDataPullRespHandler {
        SRecord[] getRecordArray(int len);
        void respHandler(SRecord[] recvArray);
    }

    public interface UserDataPushRespHandler {
        void respHandler(int sendNum);
    }

    // The reply's data for every call; each call reads its own field.
    private static class Data {
        int timestamp;
        int len;
        int num;
        List<String> list;
    }

    private abstract static class Reply {
        abstract void answer(Data data);
    }

    private final SActivityBase mHost;
    private final Handler mHandler;
    private final SHttpApi mHttp = new SHttpApi(API_URL);

    /**
     * This constructor delivers every answer on the main looper.
     */
    public SApiBase(SActivityBase host) {
        this(host, Looper.getMainLooper());
    }

    public SApiBase(SActivityBase host, Looper looper) {
        mHost = host;
        mHandler = new Handler(looper);
    }

    /** Answers 0 when the server can't be reached. */
    public void getTimestamp(final TimestampRespHandler respHandler) {
        call("timestamp", new HashMap<String, String>(), new Reply() {
            @Override
            void answer(Data data) {
                respHandler.respHandler(data != null ? data.timestamp : 0);
            }
        });
    }

    public void sync(String db, int epoch, final UserDataSyncRespHandler respHandler) {
        HashMap<String, String> params = userParams(db, epoch);
        call(params == null ? null : "userdata/sync", params, new Reply() {
            @Override
            void answer(Data data) {
                // Success gives error code 0 and the server's len. A failed call or a missing
                // account gives -1 with len 0.
                respHandler.respHandler(data != null ? 0 : -1, data != null ? data.len : 0);
            }
        });
    }

    public void pull(String db, int epoch, int len, final UserDataPullRespHandler respHandler) {
        HashMap<String, String> params = userParams(db, epoch);
        // The len field is added only when there is an account. A null params map makes call
        // answer null straight away.
        if (params != null) params.put("len", "" + len);
        call(params == null ? null : "userdata/pull", params, new Reply() {
            @Override
            void answer(Data data) {
                // A failed call, a reply without a list and a decode failure all reach the handler
                // as null rather than as an empty array.
                respHandler.respHandler(data != null && data.list != null ? decode(respHandler, data.list) : null);
            }
        });
    }

    public void push(String db, List<SRecord> records, final UserDataPushRespHandler respHandler) {
        // A push always sends epoch 0. Each record is encoded to a string, and the strings go up
        // as one JSON array in the list field.
        HashMap<String, String> params = userParams(db, 0);
        if (params != null) {
            List<String> list = new ArrayList<>();
            for (SRecord r : records) list.add(r.encode());
            params.put("list", new Gson().toJson(list));
        }
        call(params == null ? null : "userdata/push", params, new Reply() {
            @Override
            void answer(Data data) {
                respHandler.respHandler(data != null ? data.num : 0);
            }
        });
    }

    /** The signed-in account's request fields, or null with no account. */
    private HashMap<String, String> userParams(String db, int epoch) {
        SUserAcc ua = new SUserAcc();
        ua.load();
        // An id of 0 or below, or an empty token, counts as signed out. SUserAcc is in that state
        // when SConfigsBase.load has not run or after an empty account was saved.
        if (ua.id <= 0 || ua.token == null || ua.token.isEmpty()) return null;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + ua.id);
        params.put("token", ua.token);
        params.put("gid", SAppInfo.getGroupId(mHost));
        params.put("db", db);
        params.put("epoch", "" + epoch);
        return params;
    }

    // Fills the caller's typed array with records of its element type, decoded from the reply.
    private static SRecord[] decode(UserDataPullRespHandler h, List<String> list) {
        SRecord[] array = h.getRecordArray(list.size());
        try {
            // The array's runtime element type is what gets instantiated. So getRecordArray must
            // return an array of a concrete SRecord subclass with a no-argument constructor;
            // setAccessible lets a private one work. Any failure, such as a constructor throwing,
            // turns the whole result into null.
            Constructor<?> ctor = array.getClass().getComponentType().getDeclaredConstructor();
            ctor.setAccessible(true);
            for (int i = 0; i < array.length; i++) array[i] = ((SRecord) ctor.newInstance()).decode(list.get(i));
            return array;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return null;
    }

    // A null path (no account) answers null data at once; otherwise the reply's data, null on error.
    private void call(String path, HashMap<String, String> params, final Reply reply) {
        if (path == null) {
            answer(reply, null);
            return;
        }
        mHttp.post(path, params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                // A successful reply with no data object still yields an empty Data rather than
                // null, so its numbers read as 0 and its list as null.
                answer(reply, resp.data instanceof Data ? (Data) resp.data : new Data());
            }

            @Override
            public void onError(int err, String msg) {
                log("onError " + err + " " + msg);
                answer(reply, null);
            }

            @Override
            public Class<?> getParseClass() {
                return Data.class;
            }
        });
    }

    private void answer(final Reply reply, final Data data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reply.answer(data);
            }
        });
    }
}
