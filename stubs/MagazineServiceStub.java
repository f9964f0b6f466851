// Stand-in for the servers that the app calls and that can't be had here: the catalog service
// (https://www.magazine-service.example/BrandedApp/DigitalService.svc/...), the download handler
// (https://www.downloads.example/Distributionv3/Handlers/Downloadv3.ashx) and the content host
// (https://{WebUrl}/Content/{publisherId}/{issueId}/{file}). Every answer is computed from the files beside it:
// data/categories.tsv, data/issues.tsv, content/ and thumbs/. The app reaches it through the JVM's
// https.proxyHost/https.proxyPort, hostnames unchanged: it opens each tunnel that a CONNECT asks for and answers
// inside it over TLS, with a certificate for the three hosts that keytool makes at each start.
// A plain socket server, since the catalog's appId=publisher|product is no valid URI for com.sun.net.httpserver.
// Run from the project folder: java stubs/MagazineServiceStub.java [port]   (port 0: any free port)

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.stream.*;
import javax.net.ssl.*;

public class MagazineServiceStub {

    static final Path BASE = Paths.get("stubs");
    static final String WEB_URL = "content.magazine-service.example";
    // issues.tsv columns
    static final int ID = 0, PUBLISHER_ID = 1, PUBLISHER_NAME = 2, PRODUCT_ID = 3, PRODUCT_NAME = 4,
            CATEGORY_ID = 5, ISSUE_NAME = 6, YEAR = 7, MONTH = 8, DESCRIPTION = 9;

    static final String KEYSTORE_PASSWORD = "stub-pass";

    static List<String[]> categories, issues;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        categories = rows("categories.tsv");
        issues = rows("issues.tsv");
        // newest first
        issues.sort(Comparator.comparing((String[] i) -> Integer.parseInt(i[YEAR]) * 100 + Integer.parseInt(i[MONTH])).reversed());
        Path keyStore = Files.createTempDirectory("stub").resolve("stub.p12");
        keyStore.getParent().toFile().deleteOnExit();
        keyStore.toFile().deleteOnExit();
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", keyStore.toString(),
                "-storepass", KEYSTORE_PASSWORD, "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + WEB_URL,
                "-ext", "SAN=dns:www.magazine-service.example,dns:www.downloads.example,dns:" + WEB_URL)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 8089, 50, InetAddress.getLoopbackAddress());
        System.out.println("MagazineServiceStub certificate (PKCS12, password " + KEYSTORE_PASSWORD + "): " + keyStore);
        System.out.println("MagazineServiceStub listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(BASE.resolve("data").resolve(file), StandardCharsets.UTF_8).stream().skip(1)
                .filter(line -> !line.isBlank()).map(line -> line.split("\t")).collect(Collectors.toList());
    }

    static void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            long rangeStart = -1;
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                if (header.toLowerCase().startsWith("range: bytes=")) {
                    // Only the start of the range is read; the end after '-' is ignored. So
                    // bytes=100-199 is answered from byte 100 to the file's end, where an HTTP
                    // server would stop at byte 199.
                    rangeStart = Long.parseLong(header.substring(13, header.indexOf('-')).trim());
                }
            }
            if (requestLine[0].equals("CONNECT")) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Unlike an HTTPS proxy, which relays the tunnel to the named host, the tunnel
                // ends here. TLS is taken over on the same socket with the stub's own certificate,
                // and the request inside is served by this same method.
                SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                tlsSocket.setUseClientMode(false);
                serve(tlsSocket);
                return;
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            Map<String, String> query = new HashMap<>();
            for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            System.out.println(requestLine[0] + " " + requestLine[1]);
            answer(new BufferedOutputStream(socket.getOutputStream()), requestLine[0].equals("HEAD"), path, query, rangeStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void answer(OutputStream out, boolean head, String path, Map<String, String> query, long rangeStart) throws IOException {
        String operation = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/Content/")) {
            Path file = BASE.resolve("content").resolve(path.substring(9));
            if (!Files.isRegularFile(file)) {
                send(out, 404, "text/plain", "no such file".getBytes(), head);
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            if (rangeStart >= 0) {
                // A start at or past the file's end gives 206 with an empty body and no
                // Content-Range header. An HTTP server answers an unsatisfiable range with 416 and
                // sends Content-Range with every 206.
                send(out, 206, "application/octet-stream", Arrays.copyOfRange(bytes, (int) Math.min(rangeStart, bytes.length), bytes.length), head);
            } else {
                send(out, 200, "application/octet-stream", bytes, head);
            }
        } else if (operation.equals("Downloadv3.ashx")) {
            download(out, head, query);
        } else {
            String json = catalog(operation, query);
            if (json == null) {
                send(out, 404, "application/json", "{}".getBytes(), head);
            } else {
                send(out, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), head);
            }
        }
    }

    static void download(OutputStream out, boolean head, Map<String, String> query) throws IOException {
        String tid = query.getOrDefault("tid", "");
        Path thumb = BASE.resolve("thumbs").resolve(tid + ".jpeg");
        Path issueContent = BASE.resolve("content").resolve(query.getOrDefault("pid", "")).resolve(tid);
        if ("i".equals(query.get("tp")) && Files.isRegularFile(thumb)) {
            send(out, 200, "image/jpeg", Files.readAllBytes(thumb), head);
        } else if ("z".equals(query.get("tp")) && head && Files.isDirectory(issueContent)) {
            // the size of the issue package: its content files together
            long size;
            try (Stream<Path> files = Files.walk(issueContent)) {
                size = files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + size + "\r\nConnection: close\r\n\r\n").getBytes());
            out.flush();
        } else {
            send(out, 404, "text/plain", "no such file".getBytes(), head);
        }
    }

    static String catalog(String operation, Map<String, String> query) {
        switch (operation) {
            case "MagazineCount":
                return "{\"MagazineCount\":\"" + issues.stream().map(i -> i[PRODUCT_ID]).distinct().count() + "\"}";
            case "Category":
                return "{\"Categories\":[" + categories.stream().map(c -> "{\"CategoryId\":" + quote(c[0]) + ",\"CategoryName\":" + quote(c[1]) + "}")
                        .collect(Collectors.joining(",")) + "]}";
            case "Publishers":
                return "{\"Publishers\":[" + issues.stream().map(i -> "{\"PublisherId\":" + quote(i[PUBLISHER_ID]) + ",\"PublisherName\":" + quote(i[PUBLISHER_NAME]) + "}")
                        .distinct().sorted().collect(Collectors.joining(",")) + "]}";
            case "Home":
                return "{\"LatestIssues\":" + issueList(issues.stream(), query.get("pagesize"), "1") + "}";
            case "BrandedAppHomePage":
                String[] appId = query.getOrDefault("appid", "|").split("\\|");
                return "{\"LatestIssues\":" + issueList(issues.stream().filter(i -> i[PUBLISHER_ID].equals(appId[0]) && i[PRODUCT_ID].equals(appId[1])),
                        query.get("pagesize"), "1") + "}";
            case "Catalog":
                Stream<String[]> found = issues.stream()
                        .filter(i -> any(query.get("publisherid")) || i[PUBLISHER_ID].equals(query.get("publisherid")))
                        .filter(i -> any(query.get("categoryid")) || i[CATEGORY_ID].equals(query.get("categoryid")))
                        .filter(i -> any(query.get("productname")) || i[PRODUCT_NAME].toLowerCase().contains(query.get("productname").toLowerCase()))
                        .filter(i -> any(query.get("productid")) || i[PRODUCT_ID].equals(query.get("productid")))
                        .filter(i -> any(query.get("issueyear")) || i[YEAR].equals(query.get("issueyear")))
                        .filter(i -> any(query.get("issuemonth")) || i[MONTH].equals(query.get("issuemonth")));
                return "{\"Issues\":" + issueList(found, query.get("pagesize"), query.get("pageindex")) + "}";
            case "IssueDetails":
                return issues.stream().filter(i -> i[PRODUCT_NAME].equals(query.get("productname")) && i[ISSUE_NAME].equals(query.get("issuename")))
                        .map(MagazineServiceStub::issueJson).findFirst().orElse(null);
            default:
                return null;
        }
    }

    // -1, 0, All or nothing: any value
    static boolean any(String value) {
        return value == null || value.isEmpty() || value.equals("-1") || value.equals("0") || value.equalsIgnoreCase("All");
    }

    // the page asked for (PageIndex counts from 1)
    static String issueList(Stream<String[]> found, String pageSize, String pageIndex) {
        int size = Integer.parseInt(pageSize), index = Integer.parseInt(pageIndex);
        return found.skip((long) (index - 1) * size).limit(size).map(MagazineServiceStub::issueJson).collect(Collectors.joining(",", "[", "]"));
    }

    static String issueJson(String[] i) {
        return "{\"IssueId\":" + quote(i[ID]) + ",\"PublisherId\":" + quote(i[PUBLISHER_ID]) + ",\"PublisherName\":" + quote(i[PUBLISHER_NAME])
                + ",\"ProductName\":" + quote(i[PRODUCT_NAME]) + ",\"IssueName\":" + quote(i[ISSUE_NAME]) + ",\"IssueYear\":" + i[YEAR]
                + ",\"IssueMonth\":" + i[MONTH] + ",\"Description\":" + quote(i[DESCRIPTION]) + ",\"WebUrl\":" + quote(WEB_URL) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(OutputStream out, int status, String contentType, byte[] body, boolean head) throws IOException {
        String reason = status == 404 ? "Not Found" : status == 206 ? "Partial Content" : "OK";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }
}
