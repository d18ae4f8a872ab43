// Stand-in for the content service of AppDataFetcher (setting content.url): answers the SOAP 1.1
// call GetAppsData with the file names of the asked FolderName in the sample content folder
// (leaving out the .zip archives, which are fetched by the name of their thumbnail), and serves
// the files under /admin/apps/<package>/<token>/<folder>/<file>; any token is taken.
// Start: java stubserver.ContentServer <port> [content folder, default stubs/server/content]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * start binds only to the loopback interface and routes /admin/apps/ paths to file serving and
 * every other path to the SOAP handler, because HttpServer picks the longest matching context.
 * Both handlers resolve names against the canonical content root and answer 404 or a fault when
 * the result lies outside the root or is missing. The SOAP handler takes the first element child
 * of Body as the method and the first FolderName below it, lists the folder's non-zip files in
 * sorted order as string elements, and sends every fault with status 500.
 */
public class ContentServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        File content = new File(args.length > 1 ? args[1] : "stubs/server/content");
        start(port, content);
        System.out.println("Content stand-in on http://127.0.0.1:" + port + "/ serving " + content.getAbsolutePath());
    }

    public static HttpServer start(int port, File content) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path root = content.getCanonicalFile().toPath();
        server.createContext("/admin/apps/", exchange -> serveFile(exchange, root));
        server.createContext("/", exchange -> answerSoap(exchange, root));
        server.start();
        return server;
    }

    /** /admin/apps/<package>/<token>/<folder>/<file> -> <content>/<folder>/<file>. */
    static void serveFile(HttpExchange exchange, Path root) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 6);
        Path file = parts.length == 6 ? root.resolve(parts[5]).normalize() : root;
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".zip") ? "application/zip"
                : file.toString().endsWith(".gif") ? "image/gif" : "image/png";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static void answerSoap(HttpExchange exchange, Path root) throws IOException {
        String method = null, folder = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
            NodeList children = body.getChildNodes();
            for (int i = 0; i < children.getLength() && method == null; i++) {
                if (children.item(i) instanceof Element) {
                    Element call = (Element) children.item(i);
                    method = call.getLocalName();
                    NodeList names = call.getElementsByTagNameNS("*", "FolderName");
                    folder = names.getLength() > 0 ? names.item(0).getTextContent().trim() : null;
                }
            }
        } catch (Exception e) {
            fault(exchange, "soap:Client", "Unreadable request: " + e.getMessage());
            return;
        }
        if (!"GetAppsData".equals(method)) {
            fault(exchange, "soap:Client", "Unknown method " + method);
            return;
        }
        File dir = folder == null || folder.isEmpty() ? null : root.resolve(folder).normalize().toFile();
        if (dir == null || !dir.toPath().startsWith(root) || !dir.isDirectory()) {
            fault(exchange, "soap:Client", "No folder " + folder);
            return;
        }
        String[] names = dir.list((d, name) -> !name.endsWith(".zip") && new File(d, name).isFile());
        Arrays.sort(names);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><GetAppsDataResponse xmlns=\"GetAppsData\"><GetAppsDataResult>");
        for (String name : names) xml.append("<string>").append(escape(name)).append("</string>");
        xml.append("</GetAppsDataResult></GetAppsDataResponse></soap:Body></soap:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void fault(HttpExchange exchange, String code, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
