package ORG.fenrotra.LocalByteConverter;

public class Ansel2UnicodeConversionTable extends ConversionTable {
	public Ansel2UnicodeConversionTable() {
		// The index is the byte value minus 0x80, so the 128 entries cover 0x80-0xFF, and
		// unassigned bytes map to U+FFFD. Below 0xA0 only 0x88, 0x89, 0x8D and 0x8E are mapped.
		// 0xA0-0xC8 hold spacing characters, with gaps at 0xAF, 0xBB and 0xBF, and 0xE0-0xFF hold
		// combining marks. Both 0xBE and 0xC1 map to U+2113, so this table cannot be inverted
		// one-to-one.
		value = new int[] {
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0x0098,									//	:	SOS -- start of string :0x0098;
0x009c,									//	:	ST -- string terminator		:0x009C;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0x200d,									//  :	ZWJ : 0x200D
0x200c,									//  :	ZWNJ : 0x200C
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0x0020,									// SPACE	:	32;
0x0141,									// LATIN CAPITAL LETTER L WITH STROKE :	321;
0x00d8,									// LATIN CAPITAL LETTER O WITH STROKE :	216;
0x0110,									// LATIN CAPITAL LETTER D WITH STROKE :	272;
0x00de,									// LATIN CAPITAL LETTER THORN :	222;
0x00c6,									// LATIN CAPITAL LETTER AE :	198;
0x0152,									// LATIN CAPITAL LIGATURE OE :	338;
0x02b9,									// MODIFIER LETTER PRIME :	697;
0x00b7,									// MIDDLE DOT :	183;
0x266d,									// MUSIC FLAT SIGN :	9837;
0x00ae,									// REGISTERED SIGN :	174;
0x00b1,									// PLUS-MINUS SIGN :	177;
0x01a0,									// LATIN CAPITAL LETTER O WITH HORN :	416;
0x01af,									// LATIN CAPITAL LETTER U WITH HORN :	431;
0x02be,									// MODIFIER LETTER RIGHT HALF RING :	702;
0xfffd,	//	:	na		:0;
0x02bb,									// MODIFIER LETTER TURNED COMMA :	699;
0x0142,									// LATIN SMALL LETTER L WITH STROKE :	322;
0x00f8,									// LATIN SMALL LETTER O WITH STROKE :	248;
0x0111,									// LATIN SMALL LETTER D WITH STROKE :	273;
0x00fe,									// LATIN SMALL LETTER THORN :	254;
0x00e6,									// LATIN SMALL LETTER AE :	230;
0x0153,									// LATIN SMALL LIGATURE OE	:	339;
0x02ba,									// MODIFIER LETTER DOUBLE PRIME :	698;
0x0131,									// LATIN SMALL LETTER DOTLESS I :	305;
0x00a3,									// POUND SIGN :	163;
0x00f0,									// LATIN SMALL LETTER ETH	:	240;
0xfffd,	//	:	na		:0;
0x01a1,									// LATIN SMALL LETTER O WITH HORN :	417;
0x01b0,									// LATIN SMALL LETTER U WITH HORN :	432;
0x2113,									// SCRIPT SMALL L :	8467;
0xfffd,	//	:	na		:0;
0x00b0,									// DEGREE SIGN :	176;
0x2113,									// SCRIPT SMALL L :	8467;
0x2117,									// SOUND RECORDING COPYRIGHT :	8471;
0x00a9,									// COPYRIGHT SIGN :	169;
0x266f,									// MUSIC SHARP SIGN :	9839;
0x00bf,									// INVERTED QUESTION MARK :	191;
0x00a1,									// INVERTED EXCLAMATION MARK :	161;
0x00df,									// LATIN SMALL LETTER SHARP S :	223;
0x20ac,									// EURO SIGN :	8364;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;

0x0309,									// COMBINING HOOK ABOVE	CC HOOK ABOVE 777
0x0300,									// COMBINING GRAVE CC GRAVE	768
0x0301,									// COMBINING ACUTE CC ACUTE    769
0x0302,									// COMBINING CIRCUMFLEX CC CIRCUMFLEX 770
0x0303,									// COMBINING TILDE CC TILDE	771
0x0304,									// COMBINING MACRON CC MACRON	772
0x0306,									// COMBINING BREVE CC BREVE	774
0x0307,									// COMBINING DOT ABOVE CC DOT ABOVE	775
0x0308,									// COMBINING DIAERESIS CC DIAERESIS 776
0x030c,									// COMBINING CARON	CC CARON	 780
0x030a,									// COMBINING RING ABOVE CC RING ABOVE	778
0xfe20,	// COMBINING LIGATURE LEFT HALF	65056
0xfe21,	// COMBINING LIGATURE RIGHT HALF	65057
0x0315,									// COMBINING COMMA ABOVE RIGHT CC COMMA ABOVE RIGHT 789
0x030b,									// COMBINING DOUBLE ACUTE CC DOUBLE ACUTE	779
0x0310,									// COMBINING CANDRABINDU CC CANDRABINDU	784
0x0327,									// COMBINING CEDILLA CC CEDILLA	807
0x0328,									// COMBINING OGONEK CC OGONEK	808
0x0323,									// COMBINING DOT BELOW CC DOT BELOW	803
0x0324,									// COMBINING DIAERESIS BELOW CC UMLAUT BELOW	804
0x0325,									// COMBINING RING BELOW CC RING BELOW	805
0x0333,									// COMBINING DOUBLE LOW LINE CC DOUBLE UNDERSCORE	819
0x0332,									// COMBINING LOW LINE CC COMBINING LINE BELOW	818
0x0326,									// COMBINING COMMA BELOW CC COMMA BELOW 806
0x031c,									// COMBINING LEFT HALF RING BELOW CC LH RING OPEN TO RIGHT	796
0x032e,									// COMBINING BREVE BELOW CC BREVE BELOW	814
0xfe22,	// COMBINING DOUBLE TILDE LEFT HALF	65058
0xfe23,	// COMBINING DOUBLE TILDE RIGHT HALF	65059

0xfffd,	//	:	na		:0;
0xfffd,	//	:	na		:0;
0x0313,									// COMBINING COMMA ABOVE	787
0xfffd,	//	:	na		:0;
};
		// value, name and isDiacritic are inherited from ConversionTable.
		name = "ansel";
		// This array is sized from value, so value must be set first. The loop writes indexes
		// 0x60-0x7F and needs all 128 entries. Every byte from 0xE0 to 0xFF is flagged, including
		// 0xFC, 0xFD and 0xFF, which map to U+FFFD.
		isDiacritic = new boolean[value.length];
		// bytes 0xE0-0xFF are combining diacritics; the table starts at 0x80
		for (int i=0xe0; i<=0xff; i++)
			isDiacritic[i-0x80] = true;
	}
}
