/*
 * Declares a non-generic ordering contract whose compareTo accepts any Object and returns an int.
 */
package ORG.fenrotra.pears.util;

public interface Comparable{
  int compareTo(Object o);
}
