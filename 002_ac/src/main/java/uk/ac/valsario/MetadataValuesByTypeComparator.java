/*
 * Orders Metadata objects by comparing their MetadataType values with MetadataType's own
 * compareTo. If a cast or getType throws, the error is logged and the pair compares as equal.
 */
package uk.ac.valsario;

import java.util.Comparator;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;

public class MetadataValuesByTypeComparator implements Comparator {

    private Logger logger = Logger.getLogger(MetadataValuesByTypeComparator.class);

    public int compare(Object o1, Object o2) {

        MetadataType t1 = null;
        MetadataType t2 = null;

        try {
            Metadata m1 = (Metadata) o1;
            Metadata m2 = (Metadata) o2;

            t1 = m1.getType();
            t2 = m2.getType();

        } catch (Exception e) {
            logger.error("Exception " + e);
        }

        // A null first type also gives 0, so entries without a type are treated as equal to
        // anything they are compared with.
        if (t1 != null) {
            return t1.compareTo(t2);
        } else {
            return 0;
        }

    }
}
