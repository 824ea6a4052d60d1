/*
 * Sends one form-encoded POST per call on its own thread and hands the outcome back as a Runnable,
 * which post runs on the caller's looper. request does the network step and then parses the JSON
 * envelope. A transport failure, a non-zero err or a malformed body all become onError; only err 0
 * reaches onDone. getParseClass lets each caller choose the Gson type for the data field.
 */
package com.velsadex.slib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POSTs to a JSON API answering {"err":0,"msg":"","data":{...}}. The system property
 * slib.api.url, where set, replaces the base URL.
 */
public class SHttpApi {
    private static final String TAG = "SHttpApi";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    /**
     * Used for both the connect and the read timeout, so a stalled call fails after about 5
     * seconds at either step.
     */
    private static final int TIMEOUT_MS = 5000;

    public interface Callback {
        void onDone(Resp resp);
        void onError(int err, String msg);
        /** The class data is parsed into; null leaves it a JsonElement. */
        Class<?> getParseClass();
    }

    public static class Resp {
        public int err;
        public String msg;
        public Object data;
    }

    private final String mBaseUrl;

    public SHttpApi(String baseUrl) {
        String url = System.getProperty("slib.api.url");
        // A trailing slash is added to the override so relative paths like "timestamp" join
        // cleanly. The constructor argument is used as given.
        if (url != null && !url.isEmpty()) baseUrl = url.endsWith("/") ? url : url + "/";
        mBaseUrl = baseUrl;
    }

    /**
     * Runs on a new thread; the callback comes on the calling thread's looper if it has one, else
     * on that thread. A network failure is onError(-1, message).
     */
    public void post(final String path, final HashMap<String, String> params, final Callback callback) {
        // Captured before the thread starts, because this is the only point where the caller's
        // thread, and any looper it has, can be found.
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result = request(path, params, callback);
                if (handler != null) handler.post(result);
                else result.run();
            }
        }, TAG).start();
    }

    private Runnable request(String path, HashMap<String, String> params, final Callback callback) {
        String text;
        try {
            StringBuilder body = new StringBuilder();
            // Each key and value is URL-encoded as UTF-8, and pairs are joined with '&'. A null
            // value is sent as an empty string. A null params map throws here and is reported as
            // onError(-1).
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
            }
            log("post " + mBaseUrl + path + " " + body);
            HttpURLConnection con = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = con.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            int code = con.getResponseCode();
            // Any status other than 200 is thrown, so the catch below reports it as onError(-1,
            // "HTTP 404") and the like.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            text = read(con.getInputStream());
            con.disconnect();
        } catch (Exception e) {
            return error(callback, -1, "" + e.getMessage());
        }
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            final Resp resp = new Resp();
            resp.err = o.has("err") ? o.get("err").getAsInt() : 0;
            resp.msg = o.has("msg") && !o.get("msg").isJsonNull() ? o.get("msg").getAsString() : "";
            JsonElement data = o.get("data");
            Class<?> cls = callback.getParseClass();
            // Data is converted only when a parse class is given and data is present. Otherwise
            // resp.data stays the raw JsonElement, or null when the key is absent.
            resp.data = cls != null && data != null && !data.isJsonNull() ? new Gson().fromJson(data, cls) : data;
            // A non-zero err is reported with the server's own code and msg, with a missing msg
            // sent as "".
            if (resp.err != 0) return error(callback, resp.err, resp.msg);
            return new Runnable() {
                @Override
                public void run() {
                    callback.onDone(resp);
                }
            };
        } catch (Exception e) {
            return error(callback, -1, "bad reply: " + e.getMessage());
        }
    }

    private static Runnable error(final Callback callback, final int err, final String msg) {
        log("error " + err + " " + msg);
        return new Runnable() {
            @Override
            public void run() {
                callback.onError(err, msg);
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
