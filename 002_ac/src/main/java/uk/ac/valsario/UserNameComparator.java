package uk.ac.valsario;

import java.util.Comparator;

import uk.ac.welrolor.User;

/**
 * Orders users by surname, then forename, ignoring case. A user without a name sorts first.
 */
public class UserNameComparator implements Comparator {

    public int compare(Object o1, Object o2) {

        User u1 = (User) o1;
        User u2 = (User) o2;

        int result = compareNames(u1.getSurname(), u2.getSurname());

        if (result == 0) {
            result = compareNames(u1.getForename(), u2.getForename());
        }

        return result;
    }

    private int compareNames(String n1, String n2) {
        return (n1 == null ? "" : n1).compareToIgnoreCase(n2 == null ? "" : n2);
    }
}
