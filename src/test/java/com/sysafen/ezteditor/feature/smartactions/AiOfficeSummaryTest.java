/*
 * Drives AiOfficeApiClient's summary call end to end against an in-memory API. Registration
 * answers with access token t1, and the summary request answers with an event stream. The test
 * then checks the summary text, the document id and the bearer header the client produced. The
 * token store starts empty, so the client has to register before it can send the summary request.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** A document summary is read from AI Office's event stream, after the device is registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiOfficeSummaryTest {

    /** Answers registration with a token and the summary request with a streamed summary. */
    private static final class FakeApi implements AiOfficeRetrofitApi {
        /**
         * Holds the Authorization header the summary call received, so the test can read it
         * afterwards.
         */
        String authorization;

        @Override
        public Object addDevice(RequestBody body, Continuation<? super Response<ResponseBody>> c) {
            // Returning the response itself rather than a suspension marker completes the suspend
            // call at once. Its JSON carries the access token the client is expected to store.
            return Response.success(ResponseBody.create("{\"data\":{\"access_token\":\"t1\"}}", MediaType.get("application/json")));
        }

        @Override
        public Object summarize(String authorization, RequestBody body, Continuation<? super Response<ResponseBody>> c) {
            this.authorization = authorization;
            // The stream mixes a progress step, a colon-prefixed comment line with no data, and
            // two deltas, the last of which also carries the done object. The expected summary is
            // the deltas joined in order: "Hello " plus "world".
            String stream = "data: {\"steps\":[{\"message\":\"Reading\"}]}\n\n"
                    + ": keep-alive\n\n"
                    + "data: {\"delta\":\"Hello \"}\n\n"
                    + "data: {\"delta\":\"world\",\"done\":{\"document_id\":\"42\"}}\n\n";
            return Response.success(ResponseBody.create(stream, MediaType.get("text/event-stream")));
        }

        @Override
        public Object chat(String a, RequestBody b, Continuation<? super Response<ResponseBody>> c) {
            // Left unsupported, so any call to another endpoint fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public Object downloadDocumentResult(String url, Continuation<? super Response<ResponseBody>> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object queueById(String a, String id, Continuation<? super Response<ResponseBody>> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object spellcheck(String a, MultipartBody.Part p, Continuation<? super Response<ResponseBody>> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object translate(String a, MultipartBody.Part p, Continuation<? super Response<ResponseBody>> c) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void summaryIsAssembledFromTheStream() throws Exception {
        FakeApi api = new FakeApi();
        // In-memory token store that starts null, so the t1 sent later can only come from the
        // addDevice answer.
        AiOfficeTokenStore store = new AiOfficeTokenStore() {
            private String token;
            @Override public String read() { return token; }
            @Override public void write(String value) { token = value; }
            @Override public void clear() { token = null; }
        };
        AiOfficeApiClient client = new AiOfficeApiClient(api, store, () -> "secret", new AiOfficeQueuePollingPolicy(0L, 1000L));

        // runBlocking bridges into the suspend call. The update callback returns Unit.INSTANCE
        // because, from Java, a Kotlin function typed to return Unit must hand back that object.
        AiOfficeSummaryResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> client.summarize("A short document.", update -> Unit.INSTANCE, continuation));

        assertEquals("Hello world", result.getSummary());
        assertEquals("42", result.getDocumentId());
        // Shows that the token written during registration was read back and sent with the Bearer
        // prefix.
        assertEquals("Bearer t1", api.authorization);
    }
}
