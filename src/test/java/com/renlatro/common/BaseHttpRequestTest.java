/*
 * Starts an HttpServer on a free local port before each test and sends BaseHttpRequest calls to it
 * through a real Volley queue. The single handler records the request's Content-Type and
 * URL-decoded form fields in shared fields. It then either echoes the trainNo field inside an HTML
 * table or decrypts the data field with the shared key and returns it as the message of a JSON
 * reply. execute runs the queue and the main looper until a callback fills completed or failed.
 * The last test shows the library's default progress dialog in a Robolectric activity.
 */
package com.renlatro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.renlatro.common.controls.CustomProgressDialogs;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.trainreporter.responses.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseHttpRequest against a server on 127.0.0.1 started here: an encrypted backend POST read as
 * JSON, and a string request read through an HTML parser; and the library's default progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseHttpRequestTest {
    /**
     * The client's CryptLib and the server's both use this key, so the server can decrypt what the
     * request encrypted.
     */
    static final String KEY = "test-conceal-key";
    HttpServer server;
    String base;
    /**
     * Filled by readForm from the request body; a later request in the same test adds to it or
     * overwrites entries.
     */
    final Map<String, String> form = new HashMap<>();
    String contentType;
    BackendResponse completed;
    ErrorData failed;

    public static class Payload extends BaseObject {
        public String TrainNumber = "12951";
    }

    static final ILogger LOGGER = new ILogger() {
        @Override
        public void log(String data) {
        }

        @Override
        public void log(Exception ex) {
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    readForm(exchange.getRequestBody());
                    String reply;
                    // The context matches /api/echo and every path below it, so /api/echo/html
                    // also reaches this handler and is told apart by its ending.
                    if (exchange.getRequestURI().getPath().endsWith("html")) {
                        reply = "<html><body><table><tr><td>" + form.get("trainNo") + "</td><td>On time</td></tr></table></body></html>";
                    } else {
                        CryptLib crypt = new CryptLib();
                        crypt.setDataConcealKey(KEY);
                        reply = "{\"isSuccess\":true,\"message\":" + Json.serialize(crypt.decrypt(form.get("data"))) + "}";
                    }
                    byte[] bytes = reply.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server down without waiting for open exchanges, freeing it before the
        // next test.
        server.stop(0);
    }

    void readForm(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) bytes.write(b, 0, n);
        for (String pair : new String(bytes.toByteArray(), "UTF-8").split("&")) {
            // Splits at the first = only; a piece with no = is dropped. For example,
            // "trainNo=12951" yields trainNo mapped to 12951.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
    }

    /**
     * Builds a POST to the local server with a CryptLib holding the shared key; type chooses
     * JSON_REQUEST or STRING_REQUEST handling of the reply.
     */
    BaseHttpRequest request(String path, int type) {
        CryptLib crypt = new CryptLib();
        crypt.setDataConcealKey(KEY);
        return new BaseHttpRequest(RuntimeEnvironment.getApplication(), RequestParam.NONE, RequestMethod.POST, base + path, false, LOGGER,
                crypt, false, Common.getDefaultRetryPolicy(), type, "test");
    }

    void execute(BaseHttpRequest request) throws Exception {
        // A real network stack with no cache, so every call reaches the local server.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        request.Execute(new IAsyncCallback() {
            @Override
            public void onComplete(BackendResponse response) {
                completed = response;
            }

            @Override
            public void onError(ErrorData data) {
                failed = data;
            }
        }, false, queue);
        // Volley posts its callbacks to the main looper, which Robolectric runs only when idled.
        // Up to 200 rounds of 25 ms give the reply about five seconds.
        for (int i = 0; i < 200 && completed == null && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        queue.stop();
        assertEquals(null, failed);
        assertNotNull(completed);
    }

    @Test
    public void postSendsTheEncryptedPayloadAsAFormField() throws Exception {
        BaseHttpRequest request = request("/api/echo", BaseHttpRequest.JSON_REQUEST);
        request.AddPostParam("data", new Payload(), true);
        execute(request);

        assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
        // The plain train number must not appear in the sent field, which shows the payload left
        // the client encrypted.
        assertTrue(!form.get("data").contains("12951"));
        Response response = completed.getTypedObject(Response.class);
        assertTrue(response.IsSuccess);
        // The server decrypted the field back into the payload's JSON, so the reply must equal
        // what the client serialized.
        assertEquals("{\"TrainNumber\":\"12951\"}", response.ErrorMessage);
    }

    @Test
    public void stringRequestIsReadThroughTheHtmlParser() throws Exception {
        BaseHttpRequest request = request("/api/echo/html", BaseHttpRequest.STRING_REQUEST);
        request.AddPostParam("trainNo", "12951", false);
        request.setHtmlParser(new IHTMLParser() {
            @Override
            public BaseObject parseHTML(HTMLResponse response) {
                // Jsoup joins the text of both cells with a space, giving "12951 On time". The
                // cache key is carried over for the check below.
                return new HTMLResponse(response.getCacheKey(), Jsoup.parse(response.getResponse()).select("td").text());
            }
        });
        execute(request);

        HTMLResponse parsed = (HTMLResponse) completed.getTypedObject();
        assertEquals("12951 On time", parsed.getResponse());
        assertEquals(request.getCacheKey(), parsed.getCacheKey());
        assertFalse(request.getHeaders().containsKey("Accept"));
    }

    @Test
    public void defaultProgressDialogShowsTheNamedLayoutUndimmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = CustomProgressDialogs.getDefaultProgressDialog(activity, "transparent_progress_dialog", true);
        dialog.show();
        assertNotNull(dialog.findViewById(com.renlatro.trainreporter.R.id.imageView));
        // Masking with FLAG_DIM_BEHIND gives 0 only when the dialog window has that bit cleared.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
