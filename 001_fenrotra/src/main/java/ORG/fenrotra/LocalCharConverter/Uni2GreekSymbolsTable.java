package ORG.fenrotra.LocalCharConverter;

/**
 * Only alpha, beta and gamma, at 0x61-0x63, plus ZWJ and ZWNJ. 0 means unmapped.
 */
public class Uni2GreekSymbolsTable
    implements UnicodeTable {

  public int convert(char ch) {
    switch(ch) {
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      case 0x03b3:
              return 0x63; //GREEK SMALL LETTER GAMMA
      case 0x03b2:
              return 0x62; //GREEK SMALL LETTER BETA
      case 0x03b1:
              return 0x61; //GREEK SMALL LETTER ALPHA
      default:
              return 0;
    }
  }

}
