/*
 * Stand-in for the institutional repository that 002_ac deposits to and searches (settings
 * dspace.additem.path, dspace.path, dspace.location in uk/conf/application.properties). An HTTP
 * server on this machine over an ItemStore folder:
 *   POST /axis/services/AddItem   SOAP (namespace urn:AddItem): addItem(dublin core XML, file names,
 *                                 files as attachments, ...) stores the item and answers an
 *                                 AddItemResponse with its new id; getHandles(id, ...) its handle;
 *   GET  /sru?query=...           SRU 1.1 searchRetrieve over the stored items, records in Dublin Core;
 *   GET  /dspace-oai/request      OAI-PMH GetRecord, metadataPrefix mets, identifier oai:<any host>:<handle>:
 *                                 the item's files with their URLs;
 *   GET  /bitstream/<handle>/<seq>/<name>   a stored file.
 * Run: java stubs.repository.RepositoryServer <port> <store folder>
 */
package stubs.repository;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RepositoryServer {

    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern CLAUSE = Pattern.compile("([\\w.]+)\\s*=\\s*\"([^\"]*)\"");
    /** Qualified names that simple Dublin Core carries, and under which element. */
    private static final Map<String, String> SIMPLE_DC = Map.of("contributor.author", "creator",
            "date.yearPublished", "date", "description.abstract", "description", "language.iso", "language",
            "identifier.uri", "identifier");

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private final ItemStore store;
    private final HttpServer server;

    public RepositoryServer(InetAddress host, int port, File folder) throws IOException {
        store = new ItemStore(folder);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        route("/axis/services/AddItem", this::soap);
        route("/sru", this::sru);
        route("/dspace-oai/request", this::oai);
        route("/bitstream/", this::bitstream);
    }

    public static void main(String[] args) throws Exception {
        RepositoryServer server = new RepositoryServer(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Repository stand-in on http://localhost:" + server.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void route(String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    private void soap(HttpExchange ex) throws Exception {
        int status = 200;
        String reply;
        try {
            SoapRequest request = new SoapRequest(ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestBody().readAllBytes());
            if (request.operation().equals("addItem")) {
                reply = addItem(request);
            } else {
                int id = Integer.parseInt(request.string(0).trim());
                reply = "<ns1:getHandlesResponse xmlns:ns1=\"urn:AddItem\"><getHandlesReturn xsi:type=\"xsd:string\">"
                        + ItemStore.handle(id) + "</getHandlesReturn></ns1:getHandlesResponse>";
            }
        } catch (Exception e) {
            status = 500;
            reply = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(e.toString())
                    + "</faultstring></soapenv:Fault>";
        }
        send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Body>" + reply
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the item; an item the store refuses gets id -1 and the reason as message. */
    private String addItem(SoapRequest request) {
        List<Element> names = request.array(1);
        List<Element> files = request.array(2);
        String[] fileNames = new String[names.size()];
        byte[][] data = new byte[files.size()][];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = names.get(i).getTextContent();
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = request.attachment(files.get(i));
        }
        int id;
        String message = "";
        try {
            id = store.add(request.string(0), fileNames, data);
        } catch (Exception e) {
            id = -1;
            message = "Not stored: " + e.getMessage();
        }
        return "<ns1:addItemResponse xmlns:ns1=\"urn:AddItem\"><addItemReturn xsi:type=\"ns1:AddItemResponse\">"
                + "<dspaceId xsi:type=\"xsd:int\">" + id + "</dspaceId>"
                + "<message xsi:type=\"xsd:string\">" + escape(message) + "</message>"
                + "<timestamp xsi:type=\"xsd:dateTime\">" + DATE_TIME.format(Instant.now()) + "</timestamp>"
                + "</addItemReturn></ns1:addItemResponse>";
    }

    private void sru(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex);
        List<String[]> clauses = new ArrayList<String[]>();
        // Only index="term" clauses with a quoted term are picked out, and search requires all of
        // them together. In CQL, or and not change the result and unquoted terms count, but here
        // they are not honoured that way. Other SRU parameters, such as version and operation, are
        // never read.
        Matcher m = CLAUSE.matcher(q.getOrDefault("query", ""));
        while (m.find()) {
            clauses.add(new String[] {m.group(1), m.group(2)});
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<searchRetrieveResponse xmlns=\"http://www.loc.gov/zing/srw/\"><version>1.1</version>");
        List<Integer> hits = store.search(clauses);
        int start = Math.max(1, number(q.get("startRecord"), 1));
        int end = Math.min(hits.size(), start - 1 + number(q.get("maximumRecords"), 10));
        x.append("<numberOfRecords>").append(hits.size()).append("</numberOfRecords><records>");
        for (int i = start - 1; i < end; i++) {
            x.append("<record><recordSchema>info:srw/schema/1/dc-v1.1</recordSchema><recordPacking>xml</recordPacking>"
                    + "<recordData><srw_dc:dc xmlns:srw_dc=\"info:srw/schema/1/dc-schema\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
            for (String[] value : store.metadata(hits.get(i))) {
                String element = value[0].indexOf('.') < 0 ? value[0] : SIMPLE_DC.get(value[0]);
                if (element != null) {
                    x.append("<dc:").append(element).append('>').append(escape(value[1]))
                            .append("</dc:").append(element).append('>');
                }
            }
            x.append("</srw_dc:dc></recordData><recordPosition>").append(i + 1).append("</recordPosition></record>");
        }
        x.append("</records></searchRetrieveResponse>");
        send(ex, 200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void oai(HttpExchange ex) throws Exception {
        // The verb and metadataPrefix parameters are never read, so every request is answered as a
        // METS GetRecord. OAI-PMH would answer a missing or unknown verb with a badVerb error. A
        // numeric handle of an item that is not stored yields a record with no files rather than
        // an idDoesNotExist error.
        Map<String, String> q = query(ex);
        String identifier = q.getOrDefault("identifier", "");
        String handle = identifier.substring(identifier.lastIndexOf(':') + 1);
        int id = store.idOf(handle);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"><responseDate>")
                .append(DATE_TIME.format(Instant.now()).replaceAll("\\.\\d+", "")).append("</responseDate>")
                .append("<request>http://").append(ex.getRequestHeaders().getFirst("Host")).append("/dspace-oai/request</request>");
        x.append("<GetRecord><record><header><identifier>").append(escape(identifier))
                .append("</identifier></header><metadata>")
                .append("<mets xmlns=\"http://www.loc.gov/METS/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" OBJID=\"hdl:")
                .append(handle).append("\"><fileSec><fileGrp USE=\"ORIGINAL\">");
        List<File> files = store.files(id);
        for (int i = 0; i < files.size(); i++) {
            byte[] data = Files.readAllBytes(files.get(i).toPath());
            String name = files.get(i).getName();
            String type = URLConnection.guessContentTypeFromName(name);
            x.append("<file ID=\"BITSTREAM_").append(i + 1).append("\" MIMETYPE=\"")
                    .append(type == null ? "application/octet-stream" : type)
                    .append("\" CHECKSUM=\"").append(md5(data))
                    .append("\" CHECKSUMTYPE=\"MD5\"><FLocat LOCTYPE=\"URL\" xlink:href=\"http://")
                    .append(ex.getRequestHeaders().getFirst("Host")).append("/bitstream/").append(handle).append('/')
                    .append(i + 1).append('/')
                    .append(escape(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")))
                    .append("\"/></file>");
        }
        x.append("</fileGrp></fileSec><structMap><div/></structMap></mets></metadata></record></GetRecord></OAI-PMH>");
        send(ex, 200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void bitstream(HttpExchange ex) throws Exception {
        String[] path = ex.getRequestURI().getPath().substring("/bitstream/".length()).split("/", 4);
        File file = store.file(Integer.parseInt(path[1]), Integer.parseInt(path[2]), path[3]);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
