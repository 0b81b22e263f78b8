// Stand-in for the operator's servers the app talks to, on 127.0.0.1 only (JDK com.sun.net.httpserver):
//   POST .../tsARTService               SOAP service: OTP, login, PIN change, IMEI, account status (TsArtService)
//   POST .../tsART_SendLog              log upload (SendLogService)
//   *    /synchronizer/...              REST synchronizer: localities, 2TMV, SIM numbers, provisioning,
//                                       register, attachments (SynchronizerService)
//   POST /sentimsa/mvola/soap.php       debug-only SOAP-RPC login / OTP (MvolaService)
// Paths are those of the app's URLs (MsaManager, RestClient, Debug); the app reaches this server when
// the system property msa.server=http://127.0.0.1:PORT is set (util/ServerSetting).
// State lives in memory (OperatorState), loaded from stubs/server/data; OTPs are printed, appended to
// <work>/otp.txt and readable with OperatorServer.lastOtp(msisdn).
//
// Start: OperatorServer.main(PORT [DATA_DIR [WORK_DIR]]) or, in a test, OperatorServer.start(0).
//   DATA_DIR defaults to -Dmsa.server.data or stubs/server/data; WORK_DIR to -Dmsa.server.work or
//   target/operator-server (uploaded attachments and logs, otp.txt).
package mg.telma.msamada.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class OperatorServer implements AutoCloseable {

    /** An HTTP answer: status, content type and body. */
    static final class Answer {
        final int status;
        final String contentType;
        final String body;

        private Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer xml(int status, String body) {
            return new Answer(status, "text/xml; charset=UTF-8", body);
        }

        static Answer text(int status, String body) {
            return new Answer(status, "text/plain; charset=UTF-8", body);
        }
    }

    private static final Map<String, String> LAST_OTP = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService executor;
    private final OperatorState state;
    private final TsArtService tsArt;
    private final SendLogService sendLog;
    private final SynchronizerService synchronizer;
    private final MvolaService mvola;

    private OperatorServer(int port, Path dataDir, Path workDir) throws IOException {
        state = new OperatorState(dataDir, workDir);
        tsArt = new TsArtService(state);
        sendLog = new SendLogService(state);
        synchronizer = new SynchronizerService(state);
        mvola = new MvolaService(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data and work folders. */
    public static OperatorServer start(int port) throws IOException {
        return start(port, defaultDataDir(), defaultWorkDir());
    }

    public static OperatorServer start(int port, Path dataDir, Path workDir) throws IOException {
        return new OperatorServer(port, dataDir, workDir);
    }

    public static void main(String[] args) throws IOException {
        // blocks: serves until the process is stopped (Ctrl-C)
        if (args.length < 1) {
            System.err.println("usage: OperatorServer PORT [DATA_DIR [WORK_DIR]]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0].trim());
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataDir();
        Path work = args.length > 2 ? Paths.get(args[2]) : defaultWorkDir();
        OperatorServer server = start(port, data, work);
        System.out.println("[operator-server] listening on " + server.url() + " (data " + data.toAbsolutePath()
                + ", work " + work.toAbsolutePath() + "); run the app with -Dmsa.server=" + server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        try {
            Thread.currentThread().join();   // serve until the process is stopped
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the app's msa.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Path workDir() {
        return state.workDir;
    }

    /** The last OTP issued by any server in this JVM for this msisdn, or null. */
    public static String lastOtp(String msisdn) {
        return LAST_OTP.get(msisdn);
    }

    static void recordOtp(String msisdn, String code) {
        LAST_OTP.put(msisdn, code);
    }

    @Override
    public void close() {
        stop();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private static Path defaultDataDir() {
        String configured = System.getProperty("msa.server.data");
        if (configured != null && !configured.isBlank()) {
            return Paths.get(configured);
        }
        for (String candidate : new String[]{"stubs/server/data", "../stubs/server/data", "data"}) {
            if (Files.isDirectory(Paths.get(candidate))) {
                return Paths.get(candidate);
            }
        }
        return Paths.get("stubs/server/data");
    }

    private static Path defaultWorkDir() {
        String configured = System.getProperty("msa.server.work");
        return Paths.get(configured != null && !configured.isBlank() ? configured : "target/operator-server");
    }

    // ------------------------------------------------------------------ routing

    private void exchange(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("SOAPAction"), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.text(500, "Erreur interne : " + e);
        }
        System.out.println("[operator-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer.status);
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String method, String path, String contentType, String soapAction, byte[] body) {
        if (path.startsWith("/synchronizer/")) {
            return synchronizer.handle(method, path.substring("/synchronizer/".length()), contentType, body);
        }
        if (path.endsWith("/tsARTService")) {
            if (!"POST".equals(method)) {
                return Answer.text(405, "tsARTService attend un POST SOAP");
            }
            return tsArt.handle(soapAction, body);
        }
        if (path.endsWith("/tsART_SendLog")) {
            if (!"POST".equals(method)) {
                return Answer.text(405, "tsART_SendLog attend un POST multipart");
            }
            return sendLog.handle(contentType, body);
        }
        if (path.startsWith("/sentimsa/mvola/")) {
            if (!"POST".equals(method)) {
                return Answer.text(405, "soap.php attend un POST SOAP");
            }
            return mvola.handle(body);
        }
        return Answer.text(404, "Ressource inconnue : " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
