/*
 * Tests the AI Office client layers against an AiOfficeServer running in-process on a free port
 * over HTTPS. Before each test the server is started and the app's AI Office preferences point at
 * it; after each test it is stopped. The first test builds a .docx with POI and runs summary and
 * chat through AiOfficeRepository under runBlocking. It then switches the secret key and expects
 * an HTTP 403. The second test constructs a SmartActionRunner and calls the provider from
 * SmartAiProviderRegistry, so it relies on that construction having set the provider.
 * serveAtThisMachine and stop set and clear JVM-wide trust-store properties and must be used in
 * pairs.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.app.Application;
import android.provider.Settings;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import aioffice.AiOfficeServer;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The AI back-end the `ai_office` settings point at (the stand-in server at this machine, over
 * HTTPS): a .docx's text is summarised and then asked about, after the device secret, encrypted
 * with the set key, is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiOfficeBackEndTest {
    /**
     * A 32-character key is given both to the server and to the client's settings. The wrong-key
     * check later uses a different 32-character value.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    private AiOfficeServer server;
    private Application app;

    /**
     * Starts the server, trusts its certificate (the JVM's trust store, which the client's OkHttp
     * reads) and sets the AI Office settings to it; [stop] undoes the trust.
     */
    public static AiOfficeServer serveAtThisMachine(Application app) throws Exception {
        // A device has an ANDROID_ID; the emulated one starts without.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c1d9e0a7364");
        File trust = new File(app.getCacheDir(), "ai-office-trust.p12");
        // Port 0 lets the server pick a free port, read back through server.port() for the base
        // URL. The server writes its certificate into the trust file.
        AiOfficeServer server = AiOfficeServer.start(0, KEY, trust);
        // These system properties are JVM-wide and feed the default trust store, so they stay set
        // until stop clears them.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", AiOfficeServer.TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // commit() writes synchronously, so AiOfficeRuntimeConfig.fromSettings sees the URL and
        // key as soon as this returns.
        app.getSharedPreferences(AiOfficeRuntimeConfig.PREFS, 0).edit()
                .putString(AiOfficeRuntimeConfig.KEY_BASE_URL, "https://127.0.0.1:" + server.port() + "/")
                .putString(AiOfficeRuntimeConfig.KEY_SECRET_KEY, KEY).commit();
        return server;
    }

    public static void stop(AiOfficeServer server) {
        server.stop();
        // Clears the properties so later tests in the same JVM do not keep trusting this server's
        // store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = serveAtThisMachine(app);
    }

    @After
    public void stopServer() {
        stop(server);
    }

    @Test
    public void summaryAndChatOfADocxComeFromTheServer() throws Exception {
        // Each sentence becomes its own paragraph, so the extracted text has one sentence per
        // line.
        String text = docxText("Quarterly report for the north office.", "Revenue grew in every region this quarter.",
                "Exports led the growth of revenue.", "Costs stayed flat.", "The board approved a new plant in Hanoi.");
        // The client is built from the settings serveAtThisMachine just wrote.
        AiOfficeRepository repository = new AiOfficeRepository(app, AiOfficeApiClient.Companion.create(app, AiOfficeRuntimeConfig.fromSettings(app)),
                new AiOfficeDocumentSessionStore(app));

        AiOfficeSummaryResult summary = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repository.summarize("report", text, update -> Unit.INSTANCE, c));
        // The expected summary is the first three sentences joined by spaces.
        assertEquals("Quarterly report for the north office. Revenue grew in every region this quarter. Exports led the growth of revenue.",
                summary.getSummary());

        AiOfficeChatResult answer = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repository.chat("report", "Where did the board approve a plant?", update -> Unit.INSTANCE, c));
        assertEquals("The board approved a new plant in Hanoi.", answer.getAnswer());

        // A key the server does not share: the device secret is refused, with the server's reason.
        app.getSharedPreferences(AiOfficeRuntimeConfig.PREFS, 0).edit()
                .putString(AiOfficeRuntimeConfig.KEY_SECRET_KEY, "fedcba9876543210fedcba9876543210").commit();
        // Drops the cached access token so the next client must present a device secret made with
        // the new key.
        new AiOfficeAccessTokenStore(app).clear();
        // A new client is created because the key is read from settings when a client is built.
        AiOfficeApiClient wrongKey = AiOfficeApiClient.Companion.create(app, AiOfficeRuntimeConfig.fromSettings(app));
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> wrongKey.summarize("Costs stayed flat.", update -> Unit.INSTANCE, c));
            fail("a secret made with another key was accepted");
        } catch (Exception refused) { // runBlocking rethrows the client's AiOfficeApiException
            // runBlocking can surface any exception type, so the type and the 403 are checked
            // explicitly, and the exception's text is shown on failure.
            assertTrue(refused.toString(), refused instanceof AiOfficeApiException && refused.getMessage().contains("HTTP 403"));
        }
    }

    @Test
    public void speakerNotesAskTheServerThroughTheRunnersProvider() throws Exception {
        AiOfficeApiClient client = AiOfficeApiClient.Companion.create(app, AiOfficeRuntimeConfig.fromSettings(app));
        // The runner itself is not kept. Only the provider it leaves in the registry is used
        // below.
        new SmartActionRunner(app, client, new AiOfficeRepository(app, client, new AiOfficeDocumentSessionStore(app)),
                new DemoDocumentTextClient(new AiOfficeDocumentTextTransport(client)));
        SmartDocumentContext deck = new SmartDocumentContext(SmartDocumentFamily.SLIDES, "Launch", "pptx",
                30_000L, 3, 40, 200, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, -1, "en", 0.9,
                "Launch plan. Every slide gets speaker notes for the team. The budget is fixed.",
                false, false, false, false, false);
        SmartAiResult notes = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                SmartAiProviderRegistry.INSTANCE.getProvider().generate(SmartActionRegistry.INSTANCE.get(SmartActionId.SPEAKER_NOTES),
                        deck, new SmartActionConfig("English", "", true, true, "", null), c));
        // The expected note is the middle sentence of the deck text, the one that mentions speaker
        // notes.
        assertEquals("Every slide gets speaker notes for the team.", notes.getContent());
    }

    /** The text of a .docx made with POI, one paragraph per sentence. */
    private static String docxText(String... sentences) throws Exception {
        // The document is written to memory and parsed again, so the extractor reads it as a saved
        // file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            for (String s : sentences) doc.createParagraph().createRun().setText(s);
            doc.write(bytes);
        }
        try (XWPFWordExtractor words = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(bytes.toByteArray())))) {
            return words.getText();
        }
    }
}
