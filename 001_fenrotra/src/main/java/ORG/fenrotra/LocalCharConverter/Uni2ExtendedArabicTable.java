package ORG.fenrotra.LocalCharConverter;

/**
 * Values in this table lie in 0xa0-0xfe, apart from ZWJ at 0x8d and ZWNJ at 0x8e. 0 means
 * unmapped.
 */
public class Uni2ExtendedArabicTable
    implements UnicodeTable {

  public int convert(char ch) {
    switch(ch) {
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      // Values mostly fall as code points fall, but not always. 0x06b9 gives 0xec while 0x06bd
      // gives 0xeb, and 0x06bf gives 0xb2, next to 0x0686's 0xb1. Only each pair counts; the
      // switch order has no effect.
      case 0x06fd:
              return 0xa1; //ARABIC SIGN SINDHI AMPERSAND
      case 0x06fc:
              return 0xcf; //ARABIC LETTER GHAIN WITH DOT BELOW
      case 0x06fb:
              return 0xcc; //ARABIC LETTER DAD WITH DOT BELOW
      case 0x06fa:
              return 0xc9; //ARABIC LETTER SHEEN WITH DOT BELOW
      case 0x06d3:
              return 0xf8; //ARABIC LETTER YEH BARREE WITH HAMZA ABOVE
      case 0x06d2:
              return 0xf7; //ARABIC LETTER YEH BARREE
      case 0x06d0:
              return 0xf6; //ARABIC LETTER E
      case 0x06ce:
              return 0xf5; //ARABIC LETTER YEH WITH SMALL V
      case 0x06cd:
              return 0xf4; //ARABIC LETTER YEH WITH TAIL
      case 0x06cb:
              return 0xf3; //ARABIC LETTER VE
      case 0x06ca:
              return 0xf2; //ARABIC LETTER WAW WITH TWO DOTS ABOVE
      case 0x06c6:
              return 0xf1; //ARABIC LETTER OE
      case 0x06c5:
              return 0xf0; //ARABIC LETTER KIRGHIZ OE
      case 0x06c4:
              return 0xef; //ARABIC LETTER WAW WITH RING
      case 0x06c0:
              return 0xee; //ARABIC LETTER HEH WITH YEH ABOVE
      case 0x06be:
              return 0xed; //ARABIC LETTER HEH DOACHASHMEE
      case 0x06bd:
              return 0xeb; //ARABIC LETTER NOON WITH THREE DOTS ABOVE
      case 0x06bc:
              return 0xea; //ARABIC LETTER NOON WITH RING
      case 0x06bb:
              return 0xe9; //ARABIC LETTER RNOON
      case 0x06ba:
              return 0xe8; //ARABIC LETTER NOON GHUNNA
      case 0x06b9:
              return 0xec; //ARABIC LETTER NOON WITH DOT BELOW
      case 0x06b8:
              return 0xe7; //ARABIC LETTER LAM WITH THREE DOTS BELOW
      case 0x06b7:
              return 0xe6; //ARABIC LETTER LAM WITH THREE DOTS ABOVE
      case 0x06b6:
              return 0xe5; //ARABIC LETTER LAM WITH DOT ABOVE
      case 0x06b5:
              return 0xe4; //ARABIC LETTER LAM WITH SMALL V
      case 0x06b4:
              return 0xe3; //ARABIC LETTER GAF WITH THREE DOTS ABOVE
      case 0x06b3:
              return 0xe2; //ARABIC LETTER GUEH
      case 0x06b2:
              return 0xe1; //ARABIC LETTER GAF WITH TWO DOTS BELOW
      case 0x06b1:
              return 0xe0; //ARABIC LETTER NGOEH
      case 0x06b0:
              return 0xdf; //ARABIC LETTER GAF WITH RING
      case 0x06af:
              return 0xde; //ARABIC LETTER GAF
      case 0x06ae:
              return 0xdd; //ARABIC LETTER KAF WITH THREE DOTS BELOW
      case 0x06ad:
              return 0xdc; //ARABIC LETTER NG
      case 0x06ac:
              return 0xdb; //ARABIC LETTER KAF WITH DOT ABOVE
      case 0x06ab:
              return 0xda; //ARABIC LETTER KAF WITH RING
      case 0x06aa:
              return 0xd9; //ARABIC LETTER SWASH KAF
      case 0x06a9:
              return 0xd8; //ARABIC LETTER KEHEH
      case 0x06a8:
              return 0xd7; //ARABIC LETTER QAF WITH THREE DOTS ABOVE
      case 0x06a7:
              return 0xd6; //ARABIC LETTER QAF WITH DOT ABOVE
      case 0x06a6:
              return 0xd5; //ARABIC LETTER PEHEH
      case 0x06a5:
              return 0xd4; //ARABIC LETTER FEH WITH THREE DOTS BELOW
      case 0x06a4:
              return 0xd3; //ARABIC LETTER VEH
      case 0x06a3:
              return 0xd2; //ARABIC LETTER FEH WITH DOT BELOW
      case 0x06a2:
              return 0xd1; //ARABIC LETTER FEH WITH DOT MOVED BELOW
      case 0x06a1:
              return 0xd0; //ARABIC LETTER DOTLESS FEH
      case 0x06a0:
              return 0xce; //ARABIC LETTER AIN WITH THREE DOTS ABOVE
      case 0x069f:
              return 0xcd; //ARABIC LETTER TAH WITH THREE DOTS ABOVE
      case 0x069e:
              return 0xcb; //ARABIC LETTER SAD WITH THREE DOTS ABOVE
      case 0x069d:
              return 0xca; //ARABIC LETTER SAD WITH TWO DOTS BELOW
      case 0x069c:
              return 0xc8; //ARABIC LETTER SEEN WITH THREE DOTS BELOW AND THREE DOTS ABOVE
      case 0x069b:
              return 0xc7; //ARABIC LETTER SEEN WITH THREE DOTS BELOW
      case 0x069a:
              return 0xc6; //ARABIC LETTER SEEN WITH DOT BELOW AND DOT ABOVE
      case 0x0699:
              return 0xc5; //ARABIC LETTER REH WITH FOUR DOTS ABOVE
      case 0x0698:
              return 0xc4; //ARABIC LETTER JEH
      case 0x0697:
              return 0xc3; //ARABIC LETTER REH WITH TWO DOTS ABOVE
      case 0x0696:
              return 0xc2; //ARABIC LETTER REH WITH DOT BELOW AND DOT ABOVE
      case 0x0695:
              return 0xc1; //ARABIC LETTER REH WITH SMALL V BELOW
      case 0x0694:
              return 0xc0; //ARABIC LETTER REH WITH DOT BELOW
      case 0x0693:
              return 0xbf; //ARABIC LETTER REH WITH RING
      case 0x0692:
              return 0xbe; //ARABIC LETTER REH WITH SMALL V
      case 0x0691:
              return 0xbd; //ARABIC LETTER RREH
      case 0x0690:
              return 0xbc; //ARABIC LETTER DAL WITH FOUR DOTS ABOVE
      case 0x068f:
              return 0xbb; //ARABIC LETTER DAL WITH THREE DOTS ABOVE DOWNWARDS
      case 0x068e:
              return 0xba; //ARABIC LETTER DUL
      case 0x068d:
              return 0xb9; //ARABIC LETTER DDAHAL
      case 0x068c:
              return 0xb8; //ARABIC LETTER DAHAL
      case 0x068b:
              return 0xb7; //ARABIC LETTER DAL WITH DOT BELOW AND SMALL TAH
      case 0x068a:
              return 0xb6; //ARABIC LETTER DAL WITH DOT BELOW
      case 0x0689:
              return 0xb5; //ARABIC LETTER DAL WITH RING
      case 0x0688:
              return 0xb4; //ARABIC LETTER DDAL
      case 0x0687:
              return 0xb3; //ARABIC LETTER TCHEHEH
      case 0x06bf:
              return 0xb2; //ARABIC LETTER TCHEH WITH DOT ABOVE
      case 0x0686:
              return 0xb1; //ARABIC LETTER TCHEH
      case 0x0685:
              return 0xb0; //ARABIC LETTER HAH WITH THREE DOTS ABOVE
      case 0x0684:
              return 0xaf; //ARABIC LETTER DYEH
      case 0x0683:
              return 0xae; //ARABIC LETTER NYEH
      case 0x0682:
              return 0xad; //ARABIC LETTER HAH WITH TWO DOTS VERTICAL ABOVE
      case 0x0681:
              return 0xac; //ARABIC LETTER HAH WITH HAMZA ABOVE
      case 0x0680:
              return 0xab; //ARABIC LETTER BEHEH
      case 0x067f:
              return 0xaa; //ARABIC LETTER TEHEH
      case 0x067e:
              return 0xa9; //ARABIC LETTER PEH
      case 0x067d:
              return 0xa8; //ARABIC LETTER TEH WITH THREE DOTS ABOVE DOWNWARDS
      case 0x067c:
              return 0xa7; //ARABIC LETTER TEH WITH RING
      case 0x067b:
              return 0xa6; //ARABIC LETTER BEEH
      case 0x067a:
              return 0xa5; //ARABIC LETTER TTEHEH
      case 0x0679:
              return 0xa4; //ARABIC LETTER TTEH
      case 0x0673:
              return 0xa3; //ARABIC LETTER ALEF WITH WAVY HAMZA BELOW
      case 0x0672:
              return 0xa2; //ARABIC LETTER ALEF WITH WAVY HAMZA ABOVE
      // The only combining marks here are breve and caron, at the top of the range.
      case 0x0306:
              return 0xfd; //COMBINING BREVE
      case 0x030c:
              return 0xfe; //COMBINING CARON
      // Space maps to 0xa0 in this table but to 0x20 in the basic Arabic table, so the table
      // chosen decides the byte.
      case 0x0020:
              return 0xa0; //SPACE
      default:
              return 0;
    }
  }

}
