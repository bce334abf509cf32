package com.mirovan.app;

import com.loopj.android.http.AsyncHttpClient;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Code 200 goes to onSuccess; another code or a failed request to onFailure. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    private final List<String> calls = new ArrayList<>();
    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onSuccess(String data) {
            calls.add("onSuccess " + data);
        }

        @Override
        public void onFailure(String msg) {
            calls.add("onFailure " + msg);
        }
    };

    private String next() {
        assertTrue(AppStart.idleUntil(() -> !calls.isEmpty(), 10000));
        return calls.remove(0);
    }

    @Test
    public void splitsAnswers() {
        AppStart.host();
        new MainHttp().taskList(handler);
        String ok = next();
        assertTrue(ok, ok.startsWith("onSuccess {") && ok.contains("\"code\":200") && ok.contains("可口可乐车身广告"));
        new MainHttp().mytaskList("", "13700000421", handler); // no token: code 4002
        assertEquals("onFailure 4002", next());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 1000);
        client.get("http://127.0.0.1:1/api/task/list", handler); // nothing listens there
        assertEquals("onFailure 请求数据失败！", next());
        assertTrue(calls.isEmpty());
    }
}
