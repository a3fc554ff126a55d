/*
 * Reads pipe-separated rows and creates or updates research groups linked to units of assessment.
 * The second field of each row is the group name and the fourth is the unit name. A group is
 * inserted when it is absent and updated when it is present, but only when the unit is found.
 * Problems are collected as messages and returned, not thrown.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.ResearchGroup;
import uk.ac.welrolor.UnitOfAssessment;

public final class ResearchImport implements DataImport {

    /**
     * Cloned before each use, because SimpleDateFormat keeps mutable state and this field is
     * shared.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
    private Logger logger = Logger.getLogger(ResearchImport.class);

    /**
     * Returns the error messages, which is an empty list when every row succeeded. An error in one
     * row is recorded and the next row is still processed.
     */
    public List importPublications(ByteArrayInputStream is) {
        List errors = new ArrayList();
        try {
            final Date start = new Date();
            logger.info("ResearchImport.importPublications START @ " + ((DateFormat)DATE_FORMAT.clone()).format(start));

            List rows = Parser.parse(is, "\\|");
            for (final Iterator iterator = rows.iterator(); iterator.hasNext();) {
                try {
                    List values = (List) iterator.next();
                    // At least four fields are needed because index 3 holds the unit name. Extra
                    // fields are ignored, and a null or short row is reported instead.
                    if (values != null && values.size() > 3) {
                        String name = (String) values.get(1);
                        String uoa_name = (String) values.get(3);

                        UnitOfAssessment uoa = Repository.getInstance().getUoas().find(uoa_name);

                        ResearchGroup researchGroup = Repository.getInstance().getResearchGroups().find(name);

                        if (researchGroup == null) {
                            // When the unit is not found, the row is skipped without adding an
                            // error.
                            if (uoa != null) {
                                researchGroup = new ResearchGroup();
                                researchGroup.setName(name);
                                researchGroup.setUoaId(uoa.getId());
                                Repository.getInstance().getResearchGroups().insert(researchGroup);
                            }
                        } else if (uoa != null) {
                            researchGroup.setName(name);
                            researchGroup.setUoaId(uoa.getId());
                            Repository.getInstance().getResearchGroups().update(researchGroup);
                        }
                    } else {
                        errors.add(values + " does not contain the correct number of values");
                    }
                } catch (Exception e) {
                    // The error is logged, its message is added to the list, and the loop moves on
                    // to the next row.
                    logger.error("ResearchImport.importPublications EXCEPTION " + e);
                    errors.add(e.getMessage());
                }
            }
            Date end = new Date();
            logger.info("ReseachImport.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
        } catch (Exception e) {
            // Reached only when parsing or iteration fails; rows handled before that keep their
            // changes.
            logger.error("ResearchImport.importPublications Exception " + e);
            errors.add(e.getMessage());
        }
        return errors;
    }
}
