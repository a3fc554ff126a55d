package ORG.fenrotra.LocalCharConverter;

public class Uni2SuperscriptsTable implements UnicodeTable {

    public int convert(char c) {
        switch(c) {
            case 0x00b2:
                    return 0x32; //SUPERSCRIPT TWO
            case 0x00b3:
                    return 0x33; //SUPERSCRIPT THREE
            case 0x00b9:
                    return 0x31; //SUPERSCRIPT ONE
            case 0x200c:
                    return 0x8e; //ZERO WIDTH NON-JOINER
            case 0x200d:
                    return 0x8d; //ZERO WIDTH JOINER
            case 0x2070:
                    return 0x30; //SUPERSCRIPT ZERO
            case 0x2074:
                    return 0x34; //SUPERSCRIPT FOUR
            case 0x2075:
                    return 0x35; //SUPERSCRIPT FIVE
            case 0x2076:
                    return 0x36; //SUPERSCRIPT SIX
            case 0x2077:
                    return 0x37; //SUPERSCRIPT SEVEN
            case 0x2078:
                    return 0x38; //SUPERSCRIPT EIGHT
            case 0x2079:
                    return 0x39; //SUPERSCRIPT NINE
            case 0x207a:
                    return 0x2b; //SUPERSCRIPT PLUS SIGN
            case 0x207b:
                    return 0x2d; //SUPERSCRIPT MINUS
            case 0x207d:
                    return 0x28; //SUPERSCRIPT LEFT PARENTHESIS
            case 0x207e:
                    return 0x29; //SUPERSCRIPT RIGHT PARENTHESIS
            default:
                return 0;
        }
    }
}
