/*
 * Declares an external ordering contract that compares two arbitrary Objects and returns an int.
 */
package ORG.fenrotra.pears.util;

public interface Comparator{
   int compare(Object a, Object b);
}
