/*
 * Orders UnitOfAssessment objects alphabetically by description, ignoring case; an object that is
 * not a UnitOfAssessment makes the cast throw.
 */
package uk.ac.valsario;

import java.util.Comparator;

import uk.ac.welrolor.UnitOfAssessment;

public class UnitOfAssessmentDescriptionComparator implements Comparator {

    public int compare(Object o1, Object o2) {

        UnitOfAssessment u1 = (UnitOfAssessment) o1;
        UnitOfAssessment u2 = (UnitOfAssessment) o2;

        return u1.getDescription().compareToIgnoreCase(u2.getDescription());

    }
}
