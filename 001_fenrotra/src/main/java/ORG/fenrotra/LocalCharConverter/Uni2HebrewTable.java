package ORG.fenrotra.LocalCharConverter;

public class Uni2HebrewTable implements UnicodeTable {

    public int convert(char c) {
        switch(c) {
            case 0x0020:
                    return 0x20; //SPACE
            case 0x0021:
                    return 0x21; //EXCLAMATION MARK
            case 0x0023:
                    return 0x23; //NUMBER SIGN
            case 0x0024:
                    return 0x24; //DOLLAR SIGN
            case 0x0025:
                    return 0x25; //PERCENT SIGN
            case 0x0026:
                    return 0x26; //AMPERSAND
            case 0x0028:
                    return 0x28; //LEFT PARENTHESIS
            case 0x0029:
                    return 0x29; //RIGHT PARENTHESIS
            case 0x002a:
                    return 0x2a; //ASTERISK
            case 0x002b:
                    return 0x2b; //PLUS SIGN
            case 0x002c:
                    return 0x2c; //COMMA
            case 0x002e:
                    return 0x2e; //FULL STOP
            case 0x002f:
                    return 0x2f; //SOLIDUS
            case 0x0030:
                    return 0x30; //DIGIT ZERO
            case 0x0031:
                    return 0x31; //DIGIT ONE
            case 0x0032:
                    return 0x32; //DIGIT TWO
            case 0x0033:
                    return 0x33; //DIGIT THREE
            case 0x0034:
                    return 0x34; //DIGIT FOUR
            case 0x0035:
                    return 0x35; //DIGIT FIVE
            case 0x0036:
                    return 0x36; //DIGIT SIX
            case 0x0037:
                    return 0x37; //DIGIT SEVEN
            case 0x0038:
                    return 0x38; //DIGIT EIGHT
            case 0x0039:
                    return 0x39; //DIGIT NINE
            case 0x003a:
                    return 0x3a; //COLON
            case 0x003b:
                    return 0x3b; //SEMICOLON
            case 0x003c:
                    return 0x3c; //LESS-THAN SIGN
            case 0x003d:
                    return 0x3d; //EQUALS SIGN
            case 0x003e:
                    return 0x3e; //GREATER-THAN SIGN
            case 0x003f:
                    return 0x3f; //QUESTION MARK
            case 0x005b:
                    return 0x5b; //LEFT SQUARE BRACKET
            case 0x005d:
                    return 0x5d; //RIGHT SQUARE BRACKET
            case 0x05b0:
                    return 0x47; //HEBREW POINT SHEVA
            case 0x05b1:
                    return 0x4a; //HEBREW POINT HATAF SEGOL
            case 0x05b2:
                    return 0x48; //HEBREW POINT HATAF PATAH
            case 0x05b3:
                    return 0x49; //HEBREW POINT HATAF QAMATS
            case 0x05b4:
                    return 0x44; //HEBREW POINT HIRIQ
            case 0x05b5:
                    return 0x43; //HEBREW POINT TSERE
            case 0x05b6:
                    return 0x42; //HEBREW POINT SEGOL
            case 0x05b7:
                    return 0x40; //HEBREW POINT PATAH
            case 0x05b8:
                    return 0x41; //HEBREW POINT QAMATS
            case 0x05b9:
                    return 0x45; //HEBREW POINT HOLAM
            case 0x05bb:
                    return 0x46; //HEBREW POINT QUBUTS
            case 0x05bc:
                    return 0x4b; //HEBREW POINT DAGESH OR MAPIQ
            case 0x05be:
                    return 0x2d; //HEBREW PUNCTUATION MAQAF
            case 0x05bf:
                    return 0x4c; //HEBREW POINT RAFE
            case 0x05c1:
                    return 0x4d; //HEBREW POINT SHIN DOT
            case 0x05d0:
                    return 0x60; //HEBREW LETTER ALEF
            case 0x05d1:
                    return 0x61; //HEBREW LETTER BET
            case 0x05d2:
                    return 0x62; //HEBREW LETTER GIMEL
            case 0x05d3:
                    return 0x63; //HEBREW LETTER DALET
            case 0x05d4:
                    return 0x64; //HEBREW LETTER HE
            case 0x05d5:
                    return 0x65; //HEBREW LETTER VAV
            case 0x05d6:
                    return 0x66; //HEBREW LETTER ZAYIN
            case 0x05d7:
                    return 0x67; //HEBREW LETTER HET
            case 0x05d8:
                    return 0x68; //HEBREW LETTER TET
            case 0x05d9:
                    return 0x69; //HEBREW LETTER YOD
            case 0x05da:
                    return 0x6a; //HEBREW LETTER FINAL KAF
            case 0x05db:
                    return 0x6b; //HEBREW LETTER KAF
            case 0x05dc:
                    return 0x6c; //HEBREW LETTER LAMED
            case 0x05dd:
                    return 0x6d; //HEBREW LETTER FINAL MEM
            case 0x05de:
                    return 0x6e; //HEBREW LETTER MEM
            case 0x05df:
                    return 0x6f; //HEBREW LETTER FINAL NUN
            case 0x05e0:
                    return 0x70; //HEBREW LETTER NUN
            case 0x05e1:
                    return 0x71; //HEBREW LETTER SAMEKH
            case 0x05e2:
                    return 0x72; //HEBREW LETTER AYIN
            case 0x05e3:
                    return 0x73; //HEBREW LETTER FINAL PE
            case 0x05e4:
                    return 0x74; //HEBREW LETTER PE
            case 0x05e5:
                    return 0x75; //HEBREW LETTER FINAL TSADI
            case 0x05e6:
                    return 0x76; //HEBREW LETTER TSADI
            case 0x05e7:
                    return 0x77; //HEBREW LETTER QOF
            case 0x05e8:
                    return 0x78; //HEBREW LETTER RESH
            case 0x05e9:
                    return 0x79; //HEBREW LETTER SHIN
            case 0x05ea:
                    return 0x7a; //HEBREW LETTER TAV
            case 0x05f0:
                    return 0x7b; //HEBREW LIGATURE YIDDISH DOUBLE VAV
            case 0x05f1:
                    return 0x7c; //HEBREW LIGATURE YIDDISH VAV YOD
            case 0x05f2:
                    return 0x7d; //HEBREW LIGATURE YIDDISH DOUBLE YOD
            case 0x05f3:
                    return 0x27; //HEBREW PUNCTUATION GERESH
            case 0x05f4:
                    return 0x22; //HEBREW PUNCTUATION GERSHAYIM
            case 0x200c:
                    return 0x8e; //ZERO WIDTH NON-JOINER
            case 0x200d:
                    return 0x8d; //ZERO WIDTH JOINER
            case 0xfb1e:
                    return 0x4e; //HEBREW POINT JUDEO-SPANISH VARIKA
            default:
                return 0;
        }
    }
}
