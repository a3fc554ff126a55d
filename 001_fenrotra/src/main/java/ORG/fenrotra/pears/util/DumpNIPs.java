package ORG.fenrotra.pears.util;

import java.io.IOException;

/**
 * utility for dumping all the Nips in a file to STDOUT
 *
 * Usage: DumpNIPs nipfile
 */
public class DumpNIPs {

  public static void main(String[] args) {
    Pool pool = new Pool(new Pointer(), 1000);
    // With no file argument this prints the usage text and exits with status 0.
    if (args.length == 0) {
      System.out.println("usage: DumpNIPs nipfile");
      System.out.println();
      System.exit(0);
    }

    try {
      NipInputFile nif = new NipInputFile(args[0], pool);
      Nip nip;
      // Reads until read returns null and prints each Nip's dump.
      while ((nip = nif.read()) != null) {
        System.out.print(nip.dumpNip());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
