/*
 * Holds a public version string that main prints to standard output.
 */
package ORG.fenrotra.pears;

public class Version {
  /**
   * Not final, so other code can reassign it before printing.
   */
  public static String version = "Dev";
  
  public static void main (String [] args) {
    System.out.println(version);
  }
}
