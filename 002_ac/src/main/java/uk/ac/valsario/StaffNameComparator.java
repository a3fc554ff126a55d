/*
 * Orders StaffMember objects by surname and then by forename, both case-insensitively; for
 * example, "smith, Anna" sorts before "Smith, Bob".
 */
package uk.ac.valsario;

import java.util.Comparator;

import uk.ac.welrolor.StaffMember;

public class StaffNameComparator implements Comparator {

    public int compare(Object o1, Object o2) {

        StaffMember sm1 = (StaffMember) o1;
        StaffMember sm2 = (StaffMember) o2;


        int result = sm1.getSurname().compareToIgnoreCase(sm2.getSurname());

        if (result == 0) {
            result = sm1.getForename().compareToIgnoreCase(sm2.getForename());
        }

        return result;

    }
}
