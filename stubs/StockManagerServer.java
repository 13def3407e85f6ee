/*
 * STAND-IN for the Stock Manager web service (the real server can't be had here).
 * A small SOAP 1.1 document/literal server on the JDK's HTTP server and XML parser, at
 * http://<host>:<port>/stockmanager, namespace http://session.stockmanager/, answering the six
 * operations of stockmanager.session.StockManagerWebService from the XStream XML files of a data
 * directory: equipments.xml, persons.xml, events.xml (maps UUID to model), sessions/<uuid>.xml.
 *
 * Start: java stubs/StockManagerServer.java <port> <data directory>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves the web service's SOAP operations over HTTP from XStream XML files in a data directory,
 * in a form that only imitates the real service, so nothing here shows how the real service
 * behaves. main creates the sessions folder and binds the HTTP server to the loopback address
 * only. handle is synchronized, so requests are handled one at a time and file rewrites cannot
 * interleave. It takes the first element inside the Body as the operation, answers with that
 * operation's result escaped inside a return element, and turns any exception into status 500 with
 * a SOAP fault. A missing data file reads as "". A session is stored only when its uuid is 36 hex
 * digits or dashes. A comment rewrites equipments.xml in full and answers 0 when no equipment id
 * matches.
 */
public class StockManagerServer {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://session.stockmanager/";

    private final Path dataDir;

    StockManagerServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StockManagerServer server = new StockManagerServer(Path.of(args[1]));
        Files.createDirectories(server.dataDir.resolve("sessions"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/stockmanager", server::handle);
        http.start();
        System.out.println("Stock Manager stand-in listening on http://127.0.0.1:" + port + "/stockmanager, data in " + server.dataDir.toAbsolutePath());
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return factory.newDocumentBuilder();
    }

    private static Element firstChild(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String argument(Element operation, String name) {
        Element arg = firstChild(operation, name);
        return arg == null ? "" : arg.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Document request = newBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            Element operation = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
            String name = operation.getLocalName();
            String result = switch (name) {
                case "getEquipments" -> read("equipments.xml");
                case "getPersons" -> read("persons.xml");
                case "getEvents" -> read("events.xml");
                case "addOrUpdateSession" -> String.valueOf(addOrUpdateSession(argument(operation, "arg0")));
                case "addCommentToEquipment" -> String.valueOf(addCommentToEquipment(argument(operation, "arg0"), argument(operation, "arg1")));
                case "ping" -> "true";
                default -> throw new IllegalArgumentException("Unknown operation " + name);
            };
            System.out.println(name + " answered");
            body = "<ns2:" + name + "Response xmlns:ns2=\"" + SERVICE_NS + "\"><return>" + escape(result) + "</return></ns2:" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></S:Fault>";
            System.out.println("Fault: " + e);
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_NS + "\"><S:Body>" + body + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String read(String file) throws IOException {
        Path path = dataDir.resolve(file);
        return Files.exists(path) ? Files.readString(path) : "";
    }

    /**
     * Stores the session under its UUID, replacing an earlier one with that UUID.
     */
    private int addOrUpdateSession(String session) throws Exception {
        Document document = newBuilder().parse(new ByteArrayInputStream(session.getBytes(StandardCharsets.UTF_8)));
        String uuid = firstChild(document.getDocumentElement(), "uuid").getTextContent().trim();
        if (!uuid.matches("[0-9a-fA-F-]{36}")) {
            throw new IllegalArgumentException("Bad session uuid " + uuid);
        }
        Files.writeString(dataDir.resolve("sessions").resolve(uuid + ".xml"), session);
        return 1;
    }

    /**
     * Adds the comment, keyed by its own datetime, to the comments of that equipment in
     * equipments.xml. Answers 0 when no equipment has that id.
     */
    private int addCommentToEquipment(String equipmentId, String comment) throws Exception {
        DocumentBuilder builder = newBuilder();
        File file = dataDir.resolve("equipments.xml").toFile();
        Document equipments = builder.parse(file);
        Element commentElement = builder.parse(new ByteArrayInputStream(comment.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Node entry = equipments.getDocumentElement().getFirstChild(); entry != null; entry = entry.getNextSibling()) {
            Element key = firstChild(entry, null);
            if (key == null || !equipmentId.trim().equals(key.getTextContent().trim())) {
                continue;
            }
            Element model = firstChild(entry, "fr.fenvavio.com.stockmanager.EquipmentModel");
            Element comments = firstChild(model, "comments");
            if (comments == null) {
                comments = equipments.createElement("comments");
                comments.setAttribute("class", "concurrent-hash-map");
                model.insertBefore(comments, model.getFirstChild());
            }
            Element newEntry = equipments.createElement("entry");
            Element date = equipments.createElement("zoned-date-time");
            date.setTextContent(firstChild(commentElement, "datetime").getTextContent());
            newEntry.appendChild(date);
            newEntry.appendChild(equipments.importNode(commentElement, true));
            comments.appendChild(newEntry);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(equipments), new StreamResult(writer));
            Files.writeString(file.toPath(), writer.toString());
            return 1;
        }
        return 0;
    }
}
