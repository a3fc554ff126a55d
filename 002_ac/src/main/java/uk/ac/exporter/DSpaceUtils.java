package uk.ac.exporter;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;

/**
 * Builds the DSpace item-import form of an item's metadata.
 */
public class DSpaceUtils {

    /**
     * One dublin_core document, with a dcvalue element per metadata value of the item:
     * element and qualifier (none when unqualified) from the value's metadata type, and one of
     * element type holding the name of the item's publication type.
     */
    public static String createDublinCoreXML(Item item) throws Exception {
        Element root = new Element("dublin_core");
        for (Iterator i = item.getMetadataList().iterator(); i.hasNext();) {
            Metadata metadata = (Metadata) i.next();
            MetadataType type = metadata.getType();
            if (type == null) {
                continue;
            }
            String qualifier = type.getQualifier();
            Element dcvalue = new Element("dcvalue");
            dcvalue.setAttribute("element", type.getElement());
            dcvalue.setAttribute("qualifier", qualifier == null || qualifier.length() == 0 ? "none" : qualifier);
            dcvalue.setText(metadata.getValue());
            root.addContent(dcvalue);
        }
        if (item.getPublicationTypeId() != null) {
            Element dcvalue = new Element("dcvalue");
            dcvalue.setAttribute("element", "type");
            dcvalue.setAttribute("qualifier", "none");
            dcvalue.setText(item.getPublicationType().getName());
            root.addContent(dcvalue);
        }
        return new XMLOutputter().outputString(new Document(root));
    }
}
