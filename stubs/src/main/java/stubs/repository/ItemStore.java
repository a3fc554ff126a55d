/*
 * The storage of the institutional repository stand-in (RepositoryServer): each deposited item is a
 * folder <store>/<id>/ holding dublin_core.xml (the deposited Dublin Core, one dcvalue element per
 * value, with the identifier.uri of the item's handle added) and each file as <seq>/<name>, seq
 * counting from 1. Items are read back from the folders, so they outlive a restart.
 */
package stubs.repository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemStore {

    /** Handles are HANDLE_PREFIX/id; the identifier.uri of an item is HANDLE_RESOLVER + its handle. */
    public static final String HANDLE_PREFIX = "123456789";
    public static final String HANDLE_RESOLVER = "http://hdl.handle.net/";

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    private final File dir;

    public ItemStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** Stores the item (Dublin Core XML, files under their display names) and returns its new id. */
    public synchronized int add(String dublinCore, String[] names, byte[][] files) throws Exception {
        Document dc = parse(dublinCore.getBytes(StandardCharsets.UTF_8));
        List<Integer> ids = ids();
        int id = ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1;
        File itemDir = new File(dir, String.valueOf(id));
        for (int i = 0; i < files.length; i++) {
            File file = new File(itemDir, (i + 1) + File.separator + new File(names[i]).getName());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i]);
        }
        Element uri = dc.createElement("dcvalue");
        uri.setAttribute("element", "identifier");
        uri.setAttribute("qualifier", "uri");
        uri.setTextContent(HANDLE_RESOLVER + handle(id));
        dc.getDocumentElement().appendChild(uri);
        itemDir.mkdirs();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dc),
                new StreamResult(new File(itemDir, "dublin_core.xml")));
        return id;
    }

    public static String handle(int id) {
        return HANDLE_PREFIX + "/" + id;
    }

    public boolean exists(int id) {
        return new File(new File(dir, String.valueOf(id)), "dublin_core.xml").isFile();
    }

    /** The id of the item with this handle. */
    public int idOf(String handle) {
        return Integer.parseInt(handle.substring(handle.indexOf('/') + 1));
    }

    /** The item's values as {name, value}, name "element" or "element.qualifier". */
    public List<String[]> metadata(int id) throws Exception {
        File file = new File(new File(dir, String.valueOf(id)), "dublin_core.xml");
        NodeList values = parse(Files.readAllBytes(file.toPath())).getElementsByTagName("dcvalue");
        List<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < values.getLength(); i++) {
            Element value = (Element) values.item(i);
            String qualifier = value.getAttribute("qualifier");
            String name = value.getAttribute("element")
                    + (qualifier.length() == 0 || qualifier.equals("none") ? "" : "." + qualifier);
            list.add(new String[] {name, value.getTextContent()});
        }
        return list;
    }

    /** The item's files in deposit order. */
    public List<File> files(int id) {
        List<File> files = new ArrayList<File>();
        File seq;
        for (int i = 1; (seq = new File(new File(dir, String.valueOf(id)), String.valueOf(i))).isDirectory(); i++) {
            files.add(seq.listFiles()[0]);
        }
        return files;
    }

    /** Ids of the stored items, in order. */
    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        for (String name : dir.list()) {
            if (name.matches("\\d{1,9}") && exists(Integer.parseInt(name))) {
                ids.add(Integer.valueOf(name));
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /** File seq of item id, with that name. */
    public File file(int id, int seq, String name) {
        return new File(new File(new File(dir, String.valueOf(id)), String.valueOf(seq)), name);
    }

    /**
     * Ids of the items matching every {index, term} clause: some value of the index's field holds
     * every word of the term (case ignored). Index "dc.x" is field x; local.au and creator are
     * the contributor fields; issn and isbn are identifier.issn and identifier.isbn; a field
     * also takes its qualified names (title: title.*).
     */
    public List<Integer> search(List<String[]> clauses) throws Exception {
        List<Integer> hits = new ArrayList<Integer>();
        for (int id : ids()) {
            List<String[]> values = metadata(id);
            boolean all = true;
            for (String[] clause : clauses) {
                all &= matches(values, clause[0], words(clause[1]));
            }
            if (all) {
                hits.add(id);
            }
        }
        return hits;
    }

    private static boolean matches(List<String[]> values, String index, Set<String> words) {
        String field = index.startsWith("dc.") ? index.substring(3) : index;
        if (field.equals("local.au") || field.equals("creator")) {
            field = "contributor";
        } else if (field.equals("issn") || field.equals("isbn")) {
            field = "identifier." + field;
        }
        for (String[] value : values) {
            if ((value[0].equals(field) || value[0].startsWith(field + ".")) && !words.isEmpty()
                    && words(value[1]).containsAll(words)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<String>();
        Matcher m = WORD.matcher(text.toLowerCase());
        while (m.find()) {
            words.add(m.group());
        }
        return words;
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
}
