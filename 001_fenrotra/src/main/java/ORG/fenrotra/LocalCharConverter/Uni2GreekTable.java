package ORG.fenrotra.LocalCharConverter;

/**
 * In this table a capital and its small letter always differ by 0x20, e.g. alpha 0x41/0x61 and
 * omega 0x5d/0x7d. This holds for stigma, digamma, koppa and sampi too. 0 means unmapped.
 */
public class Uni2GreekTable
    implements UnicodeTable {

  public int convert(char ch) {
    switch(ch) {
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      // Quotation marks take 0x30-0x33 and the numeral signs 0x34-0x35.
      case 0x00ab:
              return 0x30; //LEFT POINTING DOUBLE ANGLE QUOTATION MARK
      case 0x0374:
              return 0x34; //GREEK NUMERAL SIGN
      case 0x0375:
              return 0x35; //GREEK LOWER NUMERAL SIGN
      case 0x201c:
              return 0x32; //LEFT DOUBLE QUOTATION MARK
      case 0x201d:
              return 0x33; //RIGHT DOUBLE QUOTATION MARK
      case 0x00bb:
              return 0x31; //RIGHT POINTING DOUBLE ANGLE QUOTATION MARK
      case 0x037e:
              return 0x3f; //GREEK QUESTION MARK
      case 0x0387:
              return 0x3b; //GREEK ANO TELEIA
      // Combining marks fill 0x21-0x27: grave, acute, diaeresis, perispomeni, comma above,
      // reversed comma above and ypogegrammeni.
      case 0x0342:
              return 0x24; // COMBINING GREEK PERISPOMENI
      case 0x0308:
              return 0x23; // COMBINING DIAERESIS
      case 0x03e1:
              return 0x7e; //GREEK SMALL LETTER SAMPI
      case 0x03e0:
              return 0x5e; //GREEK LETTER SAMPI
      case 0x03df:
              return 0x74; //GREEK SMALL LETTER KOPPA
      case 0x03de:
              return 0x54; //GREEK LETTER KOPPA
      case 0x03dd:
              return 0x68; //GREEK SMALL LETTER DIGAMMA
      case 0x03dc:
              return 0x48; //GREEK LETTER DIGAMMA
      case 0x03db:
              return 0x67; //GREEK SMALL LETTER STIGMA
      case 0x03da:
              return 0x47; //GREEK LETTER STIGMA
      case 0x0345:
              return 0x27; // COMBINING GREEK YPOGEGRAMMENI
      // The beta symbol gets 0x63, distinct from small beta's 0x62. Small gamma is at 0x64, not
      // 0x63.
      case 0x03d0:
              return 0x63; //GREEK BETA SYMBOL
      case 0x03c9:
              return 0x7d; //GREEK SMALL LETTER OMEGA
      case 0x03c8:
              return 0x7c; //GREEK SMALL LETTER PSI
      case 0x03c7:
              return 0x7b; //GREEK SMALL LETTER CHI
      case 0x03c6:
              return 0x7a; //GREEK SMALL LETTER PHI
      case 0x03c5:
              return 0x79; //GREEK SMALL LETTER UPSILON
      case 0x03c4:
              return 0x78; //GREEK SMALL LETTER TAU
      case 0x03c3:
              return 0x76; //GREEK SMALL LETTER SIGMA
      // Final sigma takes 0x77, and no char maps to 0x57.
      case 0x03c2:
              return 0x77; //GREEK SMALL LETTER FINAL SIGMA
      case 0x03c1:
              return 0x75; //GREEK SMALL LETTER RHO
      case 0x03c0:
              return 0x73; //GREEK SMALL LETTER PI
      case 0x03bf:
              return 0x72; //GREEK SMALL LETTER OMICRON
      case 0x03be:
              return 0x71; //GREEK SMALL LETTER XI
      case 0x03bd:
              return 0x70; //GREEK SMALL LETTER NU
      case 0x03bc:
              return 0x6f; //GREEK SMALL LETTER MU
      case 0x03bb:
              return 0x6e; //GREEK SMALL LETTER LAMDA
      case 0x03ba:
              return 0x6d; //GREEK SMALL LETTER KAPPA
      case 0x03b9:
              return 0x6c; //GREEK SMALL LETTER IOTA
      case 0x03b8:
              return 0x6b; //GREEK SMALL LETTER THETA
      case 0x03b7:
              return 0x6a; //GREEK SMALL LETTER ETA
      case 0x03b6:
              return 0x69; //GREEK SMALL LETTER ZETA
      case 0x03b5:
              return 0x66; //GREEK SMALL LETTER EPSILON
      case 0x03b4:
              return 0x65; //GREEK SMALL LETTER DELTA
      case 0x03b3:
              return 0x64; //GREEK SMALL LETTER GAMMA
      case 0x03b2:
              return 0x62; //GREEK SMALL LETTER BETA
      case 0x03b1:
              return 0x61; //GREEK SMALL LETTER ALPHA
      case 0x03a9:
              return 0x5d; //GREEK CAPITAL LETTER OMEGA
      case 0x03a8:
              return 0x5c; //GREEK CAPITAL LETTER PSI
      case 0x03a7:
              return 0x5b; //GREEK CAPITAL LETTER CHI
      case 0x03a6:
              return 0x5a; //GREEK CAPITAL LETTER PHI
      case 0x03a5:
              return 0x59; //GREEK CAPITAL LETTER UPSILON
      case 0x03a4:
              return 0x58; //GREEK CAPITAL LETTER TAU
      case 0x03a3:
              return 0x56; //GREEK CAPITAL LETTER SIGMA
      case 0x03a1:
              return 0x55; //GREEK CAPITAL LETTER RHO
      case 0x0313:
              return 0x25; // COMBINING COMMA ABOVE
      case 0x03a0:
              return 0x53; //GREEK CAPITAL LETTER PI
      case 0x039f:
              return 0x52; //GREEK CAPITAL LETTER OMICRON
      case 0x039e:
              return 0x51; //GREEK CAPITAL LETTER XI
      case 0x039d:
              return 0x50; //GREEK CAPITAL LETTER NU
      case 0x039c:
              return 0x4f; //GREEK CAPITAL LETTER MU
      case 0x039b:
              return 0x4e; //GREEK CAPITAL LETTER LAMDA
      case 0x039a:
              return 0x4d; //GREEK CAPITAL LETTER KAPPA
      case 0x0399:
              return 0x4c; //GREEK CAPITAL LETTER IOTA
      case 0x0398:
              return 0x4b; //GREEK CAPITAL LETTER THETA
      case 0x0397:
              return 0x4a; //GREEK CAPITAL LETTER ETA
      case 0x0396:
              return 0x49; //GREEK CAPITAL LETTER ZETA
      case 0x0395:
              return 0x46; //GREEK CAPITAL LETTER EPSILON
      case 0x0394:
              return 0x45; //GREEK CAPITAL LETTER DELTA
      case 0x0393:
              return 0x44; //GREEK CAPITAL LETTER GAMMA
      case 0x0300:
              return 0x21; // COMBINING GRAVE ACCENT
      case 0x0391:
              return 0x41; //GREEK CAPITAL LETTER ALPHA
      case 0x0392:
              return 0x42; //GREEK CAPITAL LETTER BETA
      case 0x0314:
              return 0x26; // COMBINING REVERSED COMMA ABOVE
      case 0x0301:
              return 0x22; // COMBINING ACUTE ACCENT
      case 0x0020:
              return 0x20; //SPACE
      default:
              return 0;
    }
  }

}
