package ORG.fenrotra.LocalCharConverter;

/**
 * Covers only the extended letters and a few punctuation chars. 0 means unmapped.
 */
public class Uni2ExtendedCyrillicTable
    implements UnicodeTable {

  public int convert(char ch) {
    switch(ch) {
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      // Small letters take 0xc0-0xd3 and capitals 0xe0-0xf3. Each capital is 0x20 above its small
      // form, e.g. DZHE at 0xce and 0xee.
      case 0x045f:
              return 0xce; //CYRILLIC SMALL LETTER DZHE
      case 0x045e:
              return 0xcd; //CYRILLIC SMALL LETTER SHORT U
      case 0x045c:
              return 0xcc; //CYRILLIC SMALL LETTER KJE
      case 0x045b:
              return 0xcb; //CYRILLIC SMALL LETTER TSHE
      case 0x045a:
              return 0xca; //CYRILLIC SMALL LETTER NJE
      case 0x0459:
              return 0xc9; //CYRILLIC SMALL LETTER LJE
      case 0x0458:
              return 0xc8; //CYRILLIC SMALL LETTER JE
      case 0x0457:
              return 0xc7; //CYRILLIC SMALL LETTER YI
      case 0x0456:
              return 0xc6; //CYRILLIC SMALL LETTER BYELORUSSIAN-UKRAINIAN I
      case 0x0455:
              return 0xc5; //CYRILLIC SMALL LETTER DZE
      case 0x0454:
              return 0xc3; //CYRILLIC SMALL LETTER UKRAINIAN IE
      case 0x0453:
              return 0xc2; //CYRILLIC SMALL LETTER GJE
      case 0x0452:
              return 0xc1; //CYRILLIC SMALL LETTER DJE
      case 0x0451:
              return 0xc4; //CYRILLIC SMALL LETTER IO
      case 0x0491:
              return 0xc0; //CYRILLIC SMALL LETTER GHE WITH UPTURN
      case 0x0490:
              return 0xe0; //CYRILLIC CAPITAL LETTER GHE WITH UPTURN
      case 0x0475:
              return 0xd2; //CYRILLIC SMALL LETTER IZHITSA
      case 0x0474:
              return 0xf2; //CYRILLIC CAPITAL LETTER IZHITSA
      case 0x0473:
              return 0xd1; //CYRILLIC SMALL LETTER FITA
      case 0x0472:
              return 0xf1; //CYRILLIC CAPITAL LETTER FITA
      case 0x046b:
              return 0xd3; //CYRILLIC SMALL LETTER BIG YUS
      case 0x046a:
              return 0xf3; //CYRILLIC CAPITAL LETTER BIG YUS
      case 0x0463:
              return 0xd0; //CYRILLIC SMALL LETTER YAT
      case 0x0462:
              return 0xf0; //CYRILLIC CAPITAL LETTER YAT
      case 0x040f:
              return 0xee; //CYRILLIC CAPITAL LETTER DZHE
      case 0x040e:
              return 0xed; //CYRILLIC CAPITAL LETTER SHORT U
      case 0x040c:
              return 0xec; //CYRILLIC CAPITAL LETTER KJE
      case 0x040b:
              return 0xeb; //CYRILLIC CAPITAL LETTER TSHE
      case 0x040a:
              return 0xea; //CYRILLIC CAPITAL LETTER NJE
      case 0x0409:
              return 0xe9; //CYRILLIC CAPITAL LETTER LJE
      case 0x0408:
              return 0xe8; //CYRILLIC CAPITAL LETTER JE
      case 0x0407:
              return 0xe7; //CYRILLIC CAPITAL LETTER YI
      case 0x0406:
              return 0xe6; //CYRILLIC CAPITAL LETTER BYELORUSSIAN-UKRAINIAN I
      case 0x0405:
              return 0xe5; //CYRILLIC CAPITAL LETTER DZE
      case 0x0404:
              return 0xe3; //CYRILLIC CAPITAL LETTER UKRAINIAN IE
      case 0x0403:
              return 0xe2; //CYRILLIC CAPITAL LETTER GJE
      case 0x0402:
              return 0xe1; //CYRILLIC CAPITAL LETTER DJE
      case 0x0401:
              return 0xe4; //CYRILLIC CAPITAL LETTER IO
      // The capital hard sign has no small counterpart in this table.
      case 0x042a:
              return 0xef; //CYRILLIC CAPITAL LETTER HARD SIGN
      // These ASCII chars and space map to their own value plus 0x80, e.g. 0x5f to 0xdf and 0x20
      // to 0xa0.
      case 0x005f:
              return 0xdf; //LOW LINE
      case 0x005d:
              return 0xdd; //RIGHT SQUARE BRACKET
      case 0x005b:
              return 0xdb; //LEFT SQUARE BRACKET
      case 0x0020:
              return 0xa0; //SPACE
      default:
              return 0;
    }
  }

}
