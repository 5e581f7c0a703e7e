// Stand-in for the AI Office back-end that the smart actions call through
// com.sysafen.ezteditor.feature.smartactions.AiOfficeRetrofitApi, which cannot be had: a small HTTPS
// server on this machine with the same endpoints. It checks the device secret the app sends (AES key
// shared with the app's `ai_office` setting `secret_key`) and the bearer token it hands out; a summary
// is the document's leading sentences, a chat answer the sentences of the document that share most
// words with the question; a spell check is LanguageTool's English dictionary check of each segment
// (org.languagetool), its words not in the dictionary with their suggestions; a translation needs a
// language model, which can't be had, so each segment comes back as its own translation. Both are
// queued and their queue answers done with the result. Its certificate is self-signed, made at start by BouncyCastle, and
// written to a trust store the client's JVM is pointed at (javax.net.ssl.trustStore).
// Start: java -cp target/classes:$(cat target/cp.txt) aioffice.AiOfficeServer PORT SECRET_KEY TRUSTSTORE.p12
package aioffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeSecretCipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.Rule;
import org.languagetool.rules.RuleMatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The stand-in AI Office server: {@link #start} serves on 127.0.0.1, {@link #stop} ends it. */
public final class AiOfficeServer {

    /** Password of the trust store written for the client. */
    public static final String TRUST_PASSWORD = "changeit";
    /** How many leading sentences a summary keeps. */
    private static final int SUMMARY_SENTENCES = 3;
    /** A secret older or newer than this many seconds is refused. */
    private static final long SECRET_WINDOW_SECONDS = 300;
    private static final Pattern SENTENCE_END = Pattern.compile("(?<=[.!?])\\s+");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]{3,}");
    /** How many of LanguageTool's suggestions a spelling issue lists. */
    private static final int SUGGESTIONS = 5;

    private final String secretKey;
    private final HttpsServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> doneQueues = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    /** LanguageTool's English checker with only its dictionary spelling rules on; made at the first spell check. */
    private JLanguageTool speller;

    private AiOfficeServer(String secretKey, HttpsServer server) {
        this.secretKey = secretKey;
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1:[port] (0 picks a free one) with a fresh self-signed
     * certificate for 127.0.0.1 and localhost, written as the only entry of [trustStore].
     */
    public static AiOfficeServer start(int port, String secretKey, File trustStore) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000L), name, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

        char[] password = TRUST_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), password, new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ai-office", cert);
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, password);
        }

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AiOfficeServer stand = new AiOfficeServer(secretKey, https);
        https.createContext("/api/v1/", stand::handle);
        https.start();
        return stand;
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Command line: PORT SECRET_KEY TRUSTSTORE; runs until the process ends. */
    public static void main(String[] args) throws Exception {
        AiOfficeServer stand = start(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("AI Office stand-in at https://127.0.0.1:" + stand.port() + "/ (trust store " + args[2] + ")");
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/v1/auth/add-device")) {
                addDevice(exchange);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                json(exchange, 401, error("The access token is missing or unknown."));
            } else if (path.equals("/api/v1/documents/summary")) {
                summary(exchange);
            } else if (path.equals("/api/v1/documents/chat")) {
                chat(exchange);
            } else if (path.equals("/api/v1/documents/translate") || path.equals("/api/v1/documents/spellcheck")) {
                documentText(exchange, path.endsWith("spellcheck"));
            } else if (path.startsWith("/api/v1/queues/")) {
                queue(exchange, path.substring("/api/v1/queues/".length()));
            } else {
                json(exchange, 404, error("No such endpoint: " + path));
            }
        } catch (Exception e) {
            try {
                json(exchange, 400, error("Bad request: " + e.getMessage()));
            } catch (Exception unsent) {
                // The answer could not be written either: the exchange is closed below.
            }
        } finally {
            exchange.close();
        }
    }

    /** Checks the secret (this key decrypts it; it names a device, the Android platform, a package and a recent time) and hands out a token. */
    private void addDevice(HttpExchange exchange) throws Exception {
        JSONObject payload;
        try {
            String secret = new JSONObject(body(exchange)).getString("secret");
            payload = new JSONObject(AiOfficeSecretCipher.INSTANCE.decrypt(secret, secretKey));
        } catch (Exception e) {
            json(exchange, 403, error("The device secret cannot be read with this server's key."));
            return;
        }
        long age = Math.abs(System.currentTimeMillis() / 1000 - payload.optLong("time"));
        if (payload.optString("client_id").isEmpty() || payload.optString("package_id").isEmpty()
                || payload.optInt("platform") != 1 || age > SECRET_WINDOW_SECONDS) {
            json(exchange, 403, error("The device secret is incomplete or out of date."));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        json(exchange, 200, new JSONObject().put("data", new JSONObject().put("access_token", token)));
    }

    /** Keeps the text as a new document and streams its leading sentences as the summary. */
    private void summary(HttpExchange exchange) throws Exception {
        String text = new JSONObject(body(exchange)).optString("text");
        List<String> sentences = sentences(text);
        if (sentences.isEmpty()) {
            json(exchange, 422, error("The document has no text."));
            return;
        }
        String id = String.valueOf(ids.incrementAndGet());
        documents.put(id, text);
        String summary = String.join(" ", sentences.subList(0, Math.min(SUMMARY_SENTENCES, sentences.size())));
        events(exchange,
                new JSONObject().put("steps", new JSONArray().put(new JSONObject().put("message", "Reading the document"))),
                new JSONObject().put("summary", summary).put("done", new JSONObject().put("document_id", id)));
    }

    /** Answers with the sentences of the named document that share the most words with the question, in document order. */
    private void chat(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        String id = String.valueOf(request.opt("document_ids"));
        String text = documents.get(id);
        if (text == null) {
            json(exchange, 404, error("No document " + id + "."));
            return;
        }
        Set<String> asked = words(request.optString("message"));
        List<String> sentences = sentences(text);
        int[] scores = new int[sentences.size()];
        for (int i = 0; i < scores.length; i++) {
            Set<String> shared = words(sentences.get(i));
            shared.retainAll(asked);
            scores[i] = shared.size();
        }
        int most = 0;
        for (int score : scores) most = Math.max(most, score);
        List<Integer> best = new ArrayList<>();
        for (int i = 0; i < scores.length && most > 0; i++) {
            if (scores[i] == most) best.add(i);
        }
        if (best.isEmpty()) {
            events(exchange, new JSONObject().put("error", "No sentence of the document shares a word with the question."));
            return;
        }
        StringBuilder answer = new StringBuilder();
        JSONArray sources = new JSONArray();
        for (int i : best) {
            answer.append(answer.length() == 0 ? "" : " ").append(sentences.get(i));
            sources.put(new JSONObject().put("index", i).put("file_name", "document " + id)
                    .put("score", scores[i]).put("snippet", sentences.get(i)).put("node_id", id + ":" + i));
        }
        events(exchange, new JSONObject().put("session_id", "session-" + id)
                .put("document_ids", new JSONArray().put(id)).put("answer", answer.toString())
                .put("sources", sources).put("done", true));
    }

    /**
     * Takes the job (the JSON file of the multipart part "file": its segments with id, sourceHash
     * and text), works it out at once and queues the result: per segment the spelling issues
     * (offsets in UTF-16 code units) or the translated text.
     */
    private void documentText(HttpExchange exchange, boolean spellCheck) throws Exception {
        byte[] file = converter.ScanConvertServer.filePart(exchange);
        if (file == null) {
            json(exchange, 400, error("The request has no part named file."));
            return;
        }
        JSONArray segments = new JSONObject(new String(file, StandardCharsets.UTF_8)).getJSONArray("segments");
        JSONArray results = new JSONArray();
        for (int i = 0; i < segments.length(); i++) {
            JSONObject segment = segments.getJSONObject(i);
            JSONObject result = new JSONObject().put("id", segment.getString("id")).put("sourceHash", segment.getString("sourceHash"));
            String text = segment.getString("text");
            results.put(spellCheck ? result.put("issues", spellingIssues(text)) : result.put("text", text));
        }
        String queue = "q" + ids.incrementAndGet();
        doneQueues.put(queue, new JSONObject().put("offsetEncoding", "utf16_code_units").put("segments", results));
        json(exchange, 200, new JSONObject().put("data", new JSONObject().put("queue_id", queue).put("status", 0)));
    }

    /** The words of [text] that LanguageTool's English dictionary lacks, each with its suggestions, e.g. "Teh" at 0 with "The". */
    private synchronized JSONArray spellingIssues(String text) throws Exception {
        if (speller == null) {
            // LanguageTool sets the JDK's XML limits on its rule parsers, which the Xerces that
            // odfdom brings (and registers as the SAX parser) refuses: its rules load through the JDK's own.
            System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
            speller = new JLanguageTool(Languages.getLanguageForShortCode("en-US"));
            for (Rule rule : speller.getAllActiveRules()) {
                if (!rule.isDictionaryBasedSpellingRule()) speller.disableRule(rule.getId());
            }
        }
        JSONArray issues = new JSONArray();
        for (RuleMatch match : speller.check(text)) {
            List<String> suggested = match.getSuggestedReplacements();
            issues.put(new JSONObject().put("offset", match.getFromPos()).put("length", match.getToPos() - match.getFromPos())
                    .put("original", text.substring(match.getFromPos(), match.getToPos()))
                    .put("suggestions", new JSONArray(suggested.subList(0, Math.min(SUGGESTIONS, suggested.size()))))
                    .put("message", match.getMessage()).put("rule", match.getRule().getId()).put("type", "spelling"));
        }
        return issues;
    }

    private void queue(HttpExchange exchange, String queue) throws Exception {
        JSONObject result = doneQueues.get(queue);
        if (result == null) {
            json(exchange, 404, error("No queue " + queue + "."));
        } else {
            json(exchange, 200, new JSONObject().put("data", new JSONObject().put("status", 2).put("result", result)));
        }
    }

    /** The text's sentences, ended by . ! or ?, trimmed, blank ones dropped. */
    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : SENTENCE_END.split(text.trim())) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }

    /** The distinct lower-case words of three letters or more, e.g. "Revenue grew in May" gives revenue, grew, may. */
    static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        Matcher m = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (m.find()) out.add(m.group());
        return out;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("success", false).put("error", new JSONObject().put("message", message));
    }

    private static String body(HttpExchange exchange) throws Exception {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void json(HttpExchange exchange, int code, JSONObject body) throws Exception {
        send(exchange, code, "application/json", body.toString());
    }

    /** A server-sent event stream of [events], one `data:` line each. */
    private static void events(HttpExchange exchange, JSONObject... events) throws Exception {
        StringBuilder stream = new StringBuilder();
        for (JSONObject event : events) stream.append("data: ").append(event).append("\n\n");
        send(exchange, 200, "text/event-stream", stream.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
