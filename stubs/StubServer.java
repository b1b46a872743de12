/*
 * STAND-IN SERVER for MobiViewer, not the real one (which can't be had). It serves the MIDlet's
 * XML pages from the content in stubs/content.xml, on this machine only (loopback):
 * lists, records, search, custom categories, help and about pages. The licence actions always
 * refuse. Error reports (j2meError.mobi) are printed and appended to a log file.
 *
 * Run: java stubs/StubServer.java [port (8089, as in system.properties)] [content file] [log file]
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

    static final String[] LICENCE_ACTIONS = {"titlesDrm", "titlesKey", "drmJ2me", "drmActivate", "titlesDrmFormatted"};

    final Element content;
    final File log;

    public StubServer(File contentFile, File log) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        this.content = factory.newDocumentBuilder().parse(contentFile).getDocumentElement();
        this.log = log;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File contentFile = new File(args.length > 1 ? args[1] : "stubs/content.xml");
        File log = new File(args.length > 2 ? args[2] : "j2meError.log");
        start(port, contentFile, log);
        System.out.println("stand-in server on http://localhost:" + port + ", error reports in " + log);
    }

    /**
     * Serves each connection on its own thread until the socket is closed. A plain socket, since
     * the MIDlet sends characters (such as braces in error reports) that stricter servers refuse.
     */
    public static ServerSocket start(int port, File contentFile, File log) throws Exception {
        StubServer stub = new StubServer(contentFile, log);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> stub.serve(socket)).start();
                }
            } catch (IOException closed) {
            }
        });
        acceptor.start();
        return server;
    }

    /** An answer other than 200. */
    static class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Children of the answer's root: one text element each, tags repeat for lists. */
    static class Answer {
        final List<String[]> tags = new ArrayList<>();

        Answer add(String tag, String value) {
            tags.add(new String[] {tag, value});
            return this;
        }
    }

    /** Answers one GET: "GET /path?query HTTP/1.1", headers, then the answer and close. */
    void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) {
            }
            int mark = request[1].indexOf('?');
            String path = mark < 0 ? request[1] : request[1].substring(0, mark);
            Map<String, String> query = query(mark < 0 ? null : request[1].substring(mark + 1));
            String action = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(mobi|jsp)$", "");
            String status = "200 OK";
            String type = "text/xml; charset=utf-8";
            String body;
            try {
                body = xml(action, answer(path, action, query));
            } catch (Status s) {
                status = s.code + (s.code == 404 ? " Not Found" : " Bad Request");
                type = "text/plain";
                body = s.getMessage();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return query;
    }

    /** %xx escapes decoded; a value that is no valid escape stays as sent. */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    static String xml(String root, Answer answer) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">");
        for (String[] tag : answer.tags)
            xml.append('<').append(tag[0]).append('>').append(escape(tag[1])).append("</").append(tag[0]).append('>');
        return xml.append("</").append(root).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Answer answer(String path, String action, Map<String, String> query) throws Status, IOException {
        if (path.startsWith("/j2me/help/"))
            return record(child(content, "help"), Map.of());
        if (path.startsWith("/j2me/about/"))
            return record(child(content, "about"), Map.of("midletname", need(query, "midletname")));
        for (String licence : LICENCE_ACTIONS)
            if (licence.equals(action))
                return new Answer().add("errorMessage", "The license server refused the request: no license was found for this device.");
        if (action.equals("j2meError")) {
            String report = "j2meError: class=" + query.get("class") + " build=" + query.get("build") + " platform="
                    + query.get("platform") + " message=" + query.get("message");
            System.out.println(report);
            try (FileWriter writer = new FileWriter(log, true)) {
                writer.write(report + "\n");
            }
            return new Answer().add("recorded", "true");
        }
        Element title = byId(content, need(query, "titleId"));
        if (action.startsWith("mainPage"))
            return mainPage(title, action.substring("mainPage".length()));
        switch (action) {
            case "subjectsMain":
                return list(byId(title, need(query, "itemId")), "subjects", "categories.mobi");
            case "categories":
                return list(byId(title, need(query, "subjectId")), "categories", "names.mobi");
            case "names":
                return list(byId(title, first(query, "subCategoryId", "nameId", "categoryId")), "subs", "names.mobi");
            case "record":
                return record(firstRecord(byId(title, first(query, "recordId", "nameId", "categoryId"))), Map.of());
            case "searchData":
                return search(title, query, false);
            case "searchTitles":
                return search(title, query, true);
            case "customCategory":
                return customCategory(byId(title, need(query, "customCategoryId")));
            default:
                throw new Status(404, "no action " + action);
        }
    }

    static String need(Map<String, String> query, String key) throws Status {
        String value = query.get(key);
        if (value == null)
            throw new Status(400, "missing " + key);
        return value;
    }

    static String first(Map<String, String> query, String... keys) throws Status {
        for (String key : keys)
            if (query.get(key) != null)
                return query.get(key);
        throw new Status(400, "missing " + String.join(" or ", keys));
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName())))
                children.add((Element) n);
        return children;
    }

    static Element child(Element parent, String tag) throws Status {
        List<Element> children = children(parent, tag);
        if (children.isEmpty())
            throw new Status(404, "no " + tag);
        return children.get(0);
    }

    /** The element under root with this id; the ids of the content file are unique. */
    static Element byId(Element root, String id) throws Status {
        if (id.equals(root.getAttribute("id")))
            return root;
        for (Element child : children(root, null)) {
            try {
                return byId(child, id);
            } catch (Status notHere) {
            }
        }
        throw new Status(404, "no id " + id);
    }

    static List<Element> records(Element root) {
        List<Element> records = new ArrayList<>();
        if (root.getNodeName().equals("record"))
            records.add(root);
        else
            for (Element child : children(root, null))
                records.addAll(records(child));
        return records;
    }

    /** A category asked for as a record opens its first record. */
    static Element firstRecord(Element node) throws Status {
        List<Element> records = records(node);
        if (records.isEmpty())
            throw new Status(404, "no record under " + node.getAttribute("id"));
        return records.get(0);
    }

    Answer mainPage(Element title, String number) throws Status {
        List<Element> pages = children(title, "mainPage");
        int n = Integer.parseInt(number);
        if (n < 1 || n > pages.size())
            throw new Status(404, "no main page " + number);
        Answer answer = new Answer();
        for (Element entry : children(pages.get(n - 1), null))
            if (!entry.getNodeName().equals("custom"))
                answer.add("page", name(entry)).add("ids", entry.getAttribute("id"));
        for (Element custom : children(pages.get(n - 1), "custom"))
            answer.add("customCategoryId", custom.getAttribute("id")).add("customCategoryName", custom.getAttribute("name"));
        if (n < pages.size())
            answer.add("nextList", "true");
        return answer;
    }

    /**
     * The children of a node: records are sent as names (opened by record.mobi), anything else
     * under this action's list tag, opened by the action that follows. A record is sent whole.
     */
    Answer list(Element node, String listTag, String next) throws Status {
        if (node.getNodeName().equals("record"))
            return record(node, Map.of());
        List<Element> children = children(node, null);
        boolean names = children.stream().allMatch(c -> c.getNodeName().equals("record"));
        Answer answer = new Answer();
        for (Element child : children)
            answer.add(names ? "names" : listTag, name(child)).add("ids", child.getAttribute("id"));
        return answer.add("next", names ? "record.mobi" : next);
    }

    static String name(Element node) {
        return node.hasAttribute("title") ? node.getAttribute("title") : node.getAttribute("name");
    }

    /**
     * A record's text with its markup (b, i, a href=record id, fn, br, midletname) turned into
     * the plain text and the offsets of its styled runs.
     */
    Answer record(Element record, Map<String, String> values) {
        Map<String, StringBuilder> runs = new HashMap<>();
        StringBuilder text = new StringBuilder();
        flatten(record, text, runs, values);
        Answer answer = new Answer().add("data", text.toString().trim()).add("pageTitle", name(record));
        if (!record.getAttribute("id").isEmpty()) {
            answer.add("recordId", record.getAttribute("id"));
            List<Element> siblings = children((Element) record.getParentNode(), "record");
            int at = siblings.indexOf(record);
            if (at + 1 < siblings.size())
                answer.add("nextRecordId", siblings.get(at + 1).getAttribute("id"));
        }
        for (Map.Entry<String, StringBuilder> run : runs.entrySet())
            answer.add(run.getKey(), run.getValue().toString());
        return answer;
    }

    static final Map<String, String> STYLES = Map.of("b", "BOLD", "i", "ITALIC", "a", "a", "fn", "FN");

    static void flatten(Element element, StringBuilder text, Map<String, StringBuilder> runs, Map<String, String> values) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                // white space of the file's layout counts once; leading space is dropped
                String s = n.getNodeValue().replaceAll("\\s+", " ");
                if (text.length() == 0 || text.charAt(text.length() - 1) == ' ' || text.charAt(text.length() - 1) == '\n')
                    s = s.replaceFirst("^ ", "");
                text.append(s);
            } else if (n instanceof Element) {
                Element e = (Element) n;
                String tag = e.getNodeName();
                if (tag.equals("br")) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) == ' ')
                        text.setLength(text.length() - 1);
                    text.append('\n');
                } else if (values.containsKey(tag)) {
                    text.append(values.get(tag));
                } else if (STYLES.containsKey(tag)) {
                    int start = text.length();
                    flatten(e, text, runs, values);
                    offset(runs, "start" + STYLES.get(tag), start);
                    offset(runs, "end" + STYLES.get(tag), text.length());
                    if (tag.equals("a"))
                        append(runs, "linkUps", e.getAttribute("href"));
                } else {
                    flatten(e, text, runs, values);
                }
            }
        }
    }

    static void offset(Map<String, StringBuilder> runs, String tag, int offset) {
        append(runs, tag, Integer.toString(offset));
    }

    static void append(Map<String, StringBuilder> runs, String tag, String value) {
        StringBuilder list = runs.computeIfAbsent(tag, t -> new StringBuilder());
        if (list.length() > 0)
            list.append(',');
        list.append(value);
    }

    /**
     * Records of a custom group (customRecordId), else the records whose text, or with
     * inTitles whose title, holds the search text (case ignored). No match sends no ids.
     */
    Answer search(Element title, Map<String, String> query, boolean inTitles) throws Status {
        List<Element> found = new ArrayList<>();
        if (query.get("customRecordId") != null) {
            for (String id : byId(title, query.get("customRecordId")).getAttribute("records").split(","))
                found.add(byId(title, id.trim()));
        } else {
            String search = need(query, "search").toLowerCase(Locale.ROOT).trim();
            for (Element record : records(title)) {
                String text = inTitles ? record.getAttribute("title") : record.getTextContent();
                if (text.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").contains(search))
                    found.add(record);
            }
        }
        Answer answer = new Answer();
        for (Element record : found)
            answer.add("ids", record.getAttribute("id")).add("names", record.getAttribute("title"));
        return answer;
    }

    Answer customCategory(Element custom) {
        Answer answer = new Answer();
        for (Element group : children(custom, "group"))
            answer.add("list", group.getAttribute("name")).add("ids", group.getAttribute("id"));
        return answer.add("type", custom.getAttribute("type"));
    }
}
