package ORG.fenrotra.LocalCharConverter;

/**
 * Maps Unicode chars to single local byte values. convert returns 0 for any char not listed, and
 * no listed char maps to 0.
 */
public class Uni2BasicArabicTable
    implements UnicodeTable {

  /**
   * Case order does not affect the lookup, but each char may appear only once or the switch does
   * not compile.
   */
  public int convert(char ch) {
    switch(ch) {
      // ZWJ and ZWNJ get 0x8d and 0x8e here, the same as in the other tables.
      case 0x200d:
              return 0x8d; //<ZWJ>
      case 0x200c:
              return 0x8e; //<ZWNJ>
      case 0x0640:
              return 0x60; //ARABIC TATWEEL
      // Arabic comma, semicolon and question mark take the byte values of their ASCII
      // counterparts. Those ASCII chars are not listed here and so return 0.
      case 0x060c:
              return 0x2c; //ARABIC COMMA
      case 0x061b:
              return 0x3b; //ARABIC SEMICOLON
      case 0x061f:
              return 0x3f; //ARABIC QUESTION MARK
      // 0x0621-0x063a map in a run to 0x41-0x5a, and 0x0640-0x0652 to 0x60-0x72, both by
      // subtracting 0x5e0, e.g. 0x0628 - 0x5e0 = 0x48.
      case 0x0621:
              return 0x41; //ARABIC LETTER HAMZA
      case 0x0622:
              return 0x42; //ARABIC LETTER ALEF WITH MADDA ABOVE
      case 0x0623:
              return 0x43; //ARABIC LETTER ALEF WITH HAMZA ABOVE
      case 0x0624:
              return 0x44; //ARABIC LETTER WAW WITH HAMZA ABOVE
      case 0x0625:
              return 0x45; //ARABIC LETTER ALEF WITH HAMZA BELOW
      case 0x0626:
              return 0x46; //ARABIC LETTER YEH WITH HAMZA ABOVE
      case 0x0627:
              return 0x47; //ARABIC LETTER ALEF
      case 0x0628:
              return 0x48; //ARABIC LETTER BEH
      case 0x0629:
              return 0x49; //ARABIC LETTER TEH MARBUTA
      case 0x062a:
              return 0x4a; //ARABIC LETTER TEH
      case 0x062b:
              return 0x4b; //ARABIC LETTER THEH
      case 0x062c:
              return 0x4c; //ARABIC LETTER JEEM
      case 0x062d:
              return 0x4d; //ARABIC LETTER HAH
      case 0x062e:
              return 0x4e; //ARABIC LETTER KHAH
      case 0x062f:
              return 0x4f; //ARABIC LETTER DAL
      case 0x0630:
              return 0x50; //ARABIC LETTER THAL
      case 0x0631:
              return 0x51; //ARABIC LETTER REH
      case 0x0632:
              return 0x52; //ARABIC LETTER ZAIN
      case 0x0633:
              return 0x53; //ARABIC LETTER SEEN
      case 0x0634:
              return 0x54; //ARABIC LETTER SHEEN
      case 0x0635:
              return 0x55; //ARABIC LETTER SAD
      case 0x0636:
              return 0x56; //ARABIC LETTER DAD
      case 0x0637:
              return 0x57; //ARABIC LETTER TAH
      case 0x0638:
              return 0x58; //ARABIC LETTER ZAH
      case 0x0639:
              return 0x59; //ARABIC LETTER AIN
      case 0x063a:
              return 0x5a; //ARABIC LETTER GHAIN
      case 0x0641:
              return 0x61; //ARABIC LETTER FEH
      case 0x0642:
              return 0x62; //ARABIC LETTER QAF
      case 0x0643:
              return 0x63; //ARABIC LETTER KAF
      case 0x0644:
              return 0x64; //ARABIC LETTER LAM
      case 0x0645:
              return 0x65; //ARABIC LETTER MEEM
      case 0x0646:
              return 0x66; //ARABIC LETTER NOON
      case 0x0647:
              return 0x67; //ARABIC LETTER HEH
      case 0x0648:
              return 0x68; //ARABIC LETTER WAW
      case 0x0649:
              return 0x69; //ARABIC LETTER ALEF MAKSURA
      case 0x064a:
              return 0x6a; //ARABIC LETTER YEH
      case 0x064b:
              return 0x6b; //ARABIC FATHATAN
      case 0x064c:
              return 0x6c; //ARABIC DAMMATAN
      case 0x064d:
              return 0x6d; //ARABIC KASRATAN
      case 0x064e:
              return 0x6e; //ARABIC FATHA
      case 0x064f:
              return 0x6f; //ARABIC DAMMA
      case 0x0650:
              return 0x70; //ARABIC KASRA
      case 0x0651:
              return 0x71; //ARABIC SHADDA
      case 0x0652:
              return 0x72; //ARABIC SUKUN
      // 0x066c, 0x0670 and 0x0671 do not follow that offset.
      case 0x066c:
              return 0x78; //ARABIC THOUSANDS SEPARATOR
      // Arabic-Indic digits take the ASCII digit values: 0x0660 + n maps to 0x30 + n.
      case 0x0660:
              return 0x30; //ARABIC-INDIC DIGIT ZERO
      case 0x0661:
              return 0x31; //ARABIC-INDIC DIGIT ONE
      case 0x0662:
              return 0x32; //ARABIC-INDIC DIGIT TWO
      case 0x0663:
              return 0x33; //ARABIC-INDIC DIGIT THREE
      case 0x0664:
              return 0x34; //ARABIC-INDIC DIGIT FOUR
      case 0x0665:
              return 0x35; //ARABIC-INDIC DIGIT FIVE
      case 0x0666:
              return 0x36; //ARABIC-INDIC DIGIT SIX
      case 0x0667:
              return 0x37; //ARABIC-INDIC DIGIT SEVEN
      case 0x0668:
              return 0x38; //ARABIC-INDIC DIGIT EIGHT
      case 0x0669:
              return 0x39; //ARABIC-INDIC DIGIT NINE
      case 0x066a:
              return 0x25; //ARABIC PERCENT SIGN
      case 0x066d:
              return 0x2a; //ARABIC FIVE POINTED STAR
      case 0x0670:
              return 0x74; //ARABIC LETTER SUPERSCRIPT ALEF
      case 0x0671:
              return 0x73; //ARABIC LETTER ALEF WASLA
      case 0x201d:
              return 0x79; //RIGHT DOUBLE QUOTATION MARK
      case 0x201c:
              return 0x7a; //LEFT DOUBLE QUOTATION MARK
      // These ASCII punctuation chars and space map to their own values.
      case 0x005d:
              return 0x5d; //RIGHT SQUARE BRACKET
      case 0x005b:
              return 0x5b; //LEFT SQUARE BRACKET
      case 0x003e:
              return 0x3e; //GREATER-THAN SIGN
      case 0x003d:
              return 0x3d; //EQUALS SIGN
      case 0x003c:
              return 0x3c; //LESS-THAN SIGN
      case 0x003a:
              return 0x3a; //COLON
      case 0x002f:
              return 0x2f; //SOLIDUS
      case 0x002e:
              return 0x2e; //FULL STOP
      case 0x002d:
              return 0x2d; //HYPHEN-MINUS
      case 0x002b:
              return 0x2b; //PLUS SIGN
      case 0x0029:
              return 0x29; //RIGHT PARENTHESIS
      case 0x0028:
              return 0x28; //LEFT PARENTHESIS
      case 0x0027:
              return 0x27; //APOSTROPHE
      case 0x0026:
              return 0x26; //AMPERSAND
      case 0x0024:
              return 0x24; //DOLLAR SIGN
      case 0x0023:
              return 0x23; //NUMBER SIGN
      case 0x0022:
              return 0x22; //QUOTATION MARK
      case 0x0021:
              return 0x21; //EXCLAMATION MARK
      case 0x0020:
              return 0x20; //SPACE
      default:
              return 0;
    }
  }

}
