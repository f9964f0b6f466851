/*
 * Holds the helpers all tests share. start launches the stub server in a child java process only
 * while the stub.port system property is unset, so one process serves the whole JVM. It reads the
 * certificate line and then the port line from the child's output, in the order the stub prints
 * them. On every call it sets the HTTPS proxy properties, which also undoes stop. waitFor pumps
 * Robolectric's main looper while background threads finish, and rows turns an adapter's items
 * into strings for comparing.
 */
package com.obrolix.magazinecentral;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.shadows.ShadowLooper;

/** Starts stubs/MagazineServiceStub.java once for the whole run, trusts its certificate and points the JVM's HTTPS proxy at it. */
public final class StubService {

    public static void start() throws Exception {
        // stub.port doubles as the marker that the child runs; it is set only after the
        // certificate has been trusted.
        if (System.getProperty("stub.port") == null) {
            // The relative script path needs the project folder as the working directory; the
            // argument 0 lets the stub take any free port.
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MagazineServiceStub.java", "0")
                    .redirectErrorStream(true).start();
            // Ends the child process when the test JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            BufferedReader output = new BufferedReader(new InputStreamReader(stub.getInputStream()));
            String certificateLine = output.readLine();
            KeyStore certificate = KeyStore.getInstance("PKCS12");
            // The keystore path is the rest of the first line after its "): " label.
            try (InputStream in = new FileInputStream(certificateLine.substring(certificateLine.indexOf("): ") + 3))) {
                certificate.load(in, "stub-pass".toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(certificate);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            // Affects every HttpsURLConnection opened afterwards in this JVM, so the app's calls
            // accept the certificate the stub presents for the three hosts it answers.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            String portLine = output.readLine();
            System.setProperty("stub.port", portLine.substring(portLine.lastIndexOf(':') + 1));
            // Keeps reading the child's output, which gets one line per request served, so the
            // child never blocks on a full pipe. As a daemon, this thread does not keep the JVM
            // alive.
            Thread drain = new Thread(() -> output.lines().forEach(line -> { }));
            drain.setDaemon(true);
            drain.start();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", System.getProperty("stub.port"));
    }

    /** Points the proxy at a port where nothing listens: the service is down until start() is called again. */
    public static void stop() throws Exception {
        // Binding port 0 takes a free port only to learn its number; the socket closes when the
        // try ends, leaving that port unheld.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Runs the main looper's tasks one at a time until the condition holds or 20 seconds pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // When the looper is idle, sleeping gives background threads time to post their
            // results. Otherwise one task runs, and the condition is checked again before the
            // next.
            if (mainLooper.isIdle()) {
                Thread.sleep(10);
            } else {
                mainLooper.runOneTask();
            }
        }
    }

    /** The rows that a list or chooser shows. */
    public static List<String> rows(AdapterView<?> view) {
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list; each item is shown as the text String.valueOf gives
        // for it.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return rows;
    }
}
