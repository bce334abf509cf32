// Stand-in for the sign-in SMS service SDK (cn.smssdk, not served): asks the SMS stand-in for a code.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SMS service lives at its own address; the JVM's http.proxyHost/http.proxyPort bring the
 * request to the stand-in server, which makes the code, keeps it for the login and answers the
 * SMS text. The text is "delivered" to the log (tag SMSSDK), then every handler hears the result.
 */
public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String SEND_URL = "http://sms.standin.invalid/sms/send";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static String appKey = "";

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
        handler.onRegister();
    }

    public static void unregisterEventHandler(EventHandler handler) {
        if (handlers.remove(handler)) {
            handler.onUnregister();
        }
    }

    /** Asks for a code on a background thread and reports the result to every handler. */
    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_COMPLETE;
                Object data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "phone=" + URLEncoder.encode(phone, "UTF-8") + "&country="
                            + URLEncoder.encode(country, "UTF-8") + "&appkey=" + URLEncoder.encode(appKey, "UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream(); // throws when the service refuses
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        text.write(buf, 0, n);
                    }
                    in.close();
                    Log.i("SMSSDK", text.toString("UTF-8"));
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }).start();
    }
}
