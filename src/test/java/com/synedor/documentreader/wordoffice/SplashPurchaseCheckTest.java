/*
 * Serves a fixed purchase-check answer from a local HTTP server and passes the parsed body to
 * ActionDispatcher. The answer lists two events with notification_type 3, one for token other at
 * time 7 and one for tok at time 5. With tok held both in AppSession settings and in the token
 * reference, the dispatcher must empty the stored token and set lastTime to 5, ignoring the other
 * token's 7.
 */
package com.synedor.documentreader.wordoffice;

import com.sun.net.httpserver.HttpServer;
import com.sysafen.ezteditor.ActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.analytics2.PurchaseService;
import kotlin.jvm.internal.Ref;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import session.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * The splash's purchase check: the backend's 200 answer is read as the subscription's events, and
 * a cancellation of the held token clears it (the answer used to reach the handler as an untyped
 * map, which it could not read).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPurchaseCheckTest {

    @Test
    public void cancelledSubscriptionClearsTheHeldToken() throws Exception {
        // Port 0 lets the system choose a free port; the second 0 keeps the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/purchases/check", exchange -> {
            byte[] body = ("{\"data\":[{\"purchase_token\":\"other\",\"event_time_millis\":7,\"notification_type\":3},"
                    + "{\"purchase_token\":\"tok\",\"event_time_millis\":5,\"notification_type\":3}]}").getBytes(StandardCharsets.UTF_8);
            // The declared length is the body's byte count, so the client reads exactly this JSON.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Gson turns the JSON into the type checkPurchase declares, from a Retrofit client
            // pointed at the local server's chosen port.
            PurchaseService service = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create()).build().create(PurchaseService.class);
            AppSession.settings().setLastToken("tok");
            // Kotlin Ref holders let the dispatcher write the token and time where the test can
            // read them; lastTime starts at -1, so 5 afterwards shows it was written.
            Ref.ObjectRef<Object> token = new Ref.ObjectRef<>();
            token.element = "tok";
            Ref.LongRef lastTime = new Ref.LongRef();
            lastTime.element = -1L;

            // execute runs the call synchronously on this thread, so invoke has the parsed body
            // before the assertions.
            new ActionDispatcher(8, token, lastTime).invoke(service.checkPurchase("tok", "pkg", "application/json").execute().body());

            assertEquals("", AppSession.settings().getLastToken());
            assertEquals("only the held token's event counts", 5L, lastTime.element);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
