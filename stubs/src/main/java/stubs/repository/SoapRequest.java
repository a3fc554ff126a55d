/*
 * A SOAP 1.1 RPC/encoded request as the repository stand-in (RepositoryServer) receives it from the
 * application's Axis client: the envelope, alone or as the first part of a multipart/related
 * message whose other parts are the attachments (by Content-Id). Arguments are the children of the
 * operation element; href="#id" points to a multiRef element, href="cid:x" to an attachment.
 */
package stubs.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SoapRequest {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
    private final Map<String, Element> ids = new HashMap<String, Element>();
    private final List<Element> args;
    private final String operation;

    SoapRequest(String contentType, byte[] body) throws Exception {
        byte[] envelope = body;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(body, contentType));
            for (int i = 0; i < parts.getCount(); i++) {
                BodyPart part = parts.getBodyPart(i);
                byte[] bytes = part.getInputStream().readAllBytes();
                String[] cid = part.getHeader("Content-Id");
                if (i == 0) {
                    envelope = bytes;
                } else if (cid != null) {
                    attachments.put(cid[0].replaceAll("[<>]", ""), bytes);
                }
            }
        }
        Element soapBody = children(ItemStore.parse(envelope).getDocumentElement()).stream()
                .filter(e -> e.getLocalName().equals("Body")).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No SOAP Body"));
        NodeList all = soapBody.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("id")) {
                ids.put(e.getAttribute("id"), e);
            }
        }
        Element call = children(soapBody).get(0);
        operation = call.getLocalName();
        args = children(call);
    }

    String operation() {
        return operation;
    }

    /** Argument i as text, null when nil. */
    String string(int i) {
        Element e = deref(arg(i));
        return "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent();
    }

    /** The items of array argument i. */
    List<Element> array(int i) {
        return children(deref(arg(i)));
    }

    /** The bytes of the attachment this element refers to. */
    byte[] attachment(Element e) {
        String href = deref(e).getAttribute("href");
        byte[] bytes = href.startsWith("cid:") ? attachments.get(href.substring(4)) : null;
        if (bytes == null) {
            throw new IllegalArgumentException("No attachment " + href);
        }
        return bytes;
    }

    private Element arg(int i) {
        if (i >= args.size()) {
            throw new IllegalArgumentException(operation + " has no argument " + i);
        }
        return args.get(i);
    }

    private Element deref(Element e) {
        String href = e.getAttribute("href");
        Element target = href.startsWith("#") ? ids.get(href.substring(1)) : e;
        if (target == null) {
            throw new IllegalArgumentException("No element " + href);
        }
        return target;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
