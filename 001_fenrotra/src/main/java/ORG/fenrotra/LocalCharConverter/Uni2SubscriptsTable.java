package ORG.fenrotra.LocalCharConverter;

/**
 * Subscript digits and signs map to the ASCII values of the plain chars. 0 means unmapped.
 */
public class Uni2SubscriptsTable
    implements UnicodeTable {

  public int convert(char ch) {
    switch(ch) {
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      case 0x208d:
              return 0x28; //SUBSCRIPT LEFT PARENTHESIS
      case 0x208e:
              return 0x29; //SUBSCRIPT RIGHT PARENTHESIS
      case 0x208a:
              return 0x2b; //SUBSCRIPT PLUS SIGN
      case 0x208b:
              return 0x2d; //SUBSCRIPT MINUS
      case 0x2084:
              return 0x34; //SUBSCRIPT FOUR
      case 0x2083:
              return 0x33; //SUBSCRIPT THREE
      case 0x2082:
              return 0x32; //SUBSCRIPT TWO
      case 0x2081:
              return 0x31; //SUBSCRIPT ONE
      // Digits map to their code point minus 0x2050, e.g. 0x2084 gives 0x34.
      case 0x2080:
              return 0x30; //SUBSCRIPT ZERO
      case 0x2086:
              return 0x36; //SUBSCRIPT SIX
      case 0x2085:
              return 0x35; //SUBSCRIPT FIVE
      case 0x2087:
              return 0x37; //SUBSCRIPT SEVEN
      case 0x2089:
              return 0x39; //SUBSCRIPT NINE
      case 0x2088:
              return 0x38; //SUBSCRIPT EIGHT
      default:
              return 0;
    }
  }

}
