package com.mirovan.app;

import com.loopj.android.http.AsyncHttpClient;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.stub.AppStart;
import com.mirovan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** A failed request, or an error page, goes to onFailure (the screens' tests take code 200 and the other codes). */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    @Test
    public void failedRequest() {
        final List<String> calls = new ArrayList<>();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                calls.add("onSuccess " + data);
            }

            @Override
            public void onFailure(String msg) {
                calls.add("onFailure " + msg);
            }
        };
        AsyncHttpClient client = new AsyncHttpClient();
        // No retries and a 1 s timeout, so the unreachable port fails quickly.
        client.setMaxRetriesAndTimeout(0, 1000);
        client.get("http://127.0.0.1:1/api/task/list", handler); // nothing listens there
        assertTrue(AppStart.idleUntil(() -> !calls.isEmpty(), 10000));
        // A refused connection and a non-JSON error page give the same message.
        assertEquals("[onFailure 请求数据失败！]", calls.toString());

        // a server error whose body is no JSON (the server's 404 page "not found")
        calls.clear();
        // The port returned by host() is used as a proxy, which routes the client to the stub
        // server.
        client.setProxy("127.0.0.1", AppStart.host());
        client.get(StubServer.BASE + "/none", handler);
        assertTrue(AppStart.idleUntil(() -> !calls.isEmpty(), 10000));
        assertEquals("[onFailure 请求数据失败！]", calls.toString());
    }
}
