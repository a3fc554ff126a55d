package ORG.fenrotra.LocalCharConverter;

public class Uni2BasicCyrillicTable implements UnicodeTable {

    public int convert(char c) {
        switch(c) {
            case 0x0020:
                    return 0x20; //SPACE
            case 0x0021:
                    return 0x21; //EXCLAMATION MARK
            case 0x0022:
                    return 0x22; //QUOTATION MARK
            case 0x0023:
                    return 0x23; //NUMBER SIGN
            case 0x0024:
                    return 0x24; //DOLLAR SIGN
            case 0x0025:
                    return 0x25; //PERCENT SIGN
            case 0x0026:
                    return 0x26; //AMPERSAND
            case 0x0027:
                    return 0x27; //APOSTROPHE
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
            case 0x002d:
                    return 0x2d; //HYPHEN-MINUS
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
            case 0x0410:
                    return 0x61; //CYRILLIC CAPITAL LETTER A
            case 0x0411:
                    return 0x62; //CYRILLIC CAPITAL LETTER BE
            case 0x0412:
                    return 0x77; //CYRILLIC CAPITAL LETTER VE
            case 0x0413:
                    return 0x67; //CYRILLIC CAPITAL LETTER GHE
            case 0x0414:
                    return 0x64; //CYRILLIC CAPITAL LETTER DE
            case 0x0415:
                    return 0x65; //CYRILLIC CAPITAL LETTER IE
            case 0x0416:
                    return 0x76; //CYRILLIC CAPITAL LETTER ZHE
            case 0x0417:
                    return 0x7a; //CYRILLIC CAPITAL LETTER ZE
            case 0x0418:
                    return 0x69; //CYRILLIC CAPITAL LETTER I
            case 0x0419:
                    return 0x6a; //CYRILLIC CAPITAL LETTER SHORT I
            case 0x041a:
                    return 0x6b; //CYRILLIC CAPITAL LETTER KA
            case 0x041b:
                    return 0x6c; //CYRILLIC CAPITAL LETTER EL
            case 0x041c:
                    return 0x6d; //CYRILLIC CAPITAL LETTER EM
            case 0x041d:
                    return 0x6e; //CYRILLIC CAPITAL LETTER EN
            case 0x041e:
                    return 0x6f; //CYRILLIC CAPITAL LETTER O
            case 0x041f:
                    return 0x70; //CYRILLIC CAPITAL LETTER PE
            case 0x0420:
                    return 0x72; //CYRILLIC CAPITAL LETTER ER
            case 0x0421:
                    return 0x73; //CYRILLIC CAPITAL LETTER ES
            case 0x0422:
                    return 0x74; //CYRILLIC CAPITAL LETTER TE
            case 0x0423:
                    return 0x75; //CYRILLIC CAPITAL LETTER U
            case 0x0424:
                    return 0x66; //CYRILLIC CAPITAL LETTER EF
            case 0x0425:
                    return 0x68; //CYRILLIC CAPITAL LETTER HA
            case 0x0426:
                    return 0x63; //CYRILLIC CAPITAL LETTER TSE
            case 0x0427:
                    return 0x7e; //CYRILLIC CAPITAL LETTER CHE
            case 0x0428:
                    return 0x7b; //CYRILLIC CAPITAL LETTER SHA
            case 0x0429:
                    return 0x7d; //CYRILLIC CAPITAL LETTER SHCHA
            case 0x042b:
                    return 0x79; //CYRILLIC CAPITAL LETTER YERU
            case 0x042c:
                    return 0x78; //CYRILLIC CAPITAL LETTER SOFT SIGN
            case 0x042d:
                    return 0x7c; //CYRILLIC CAPITAL LETTER E
            case 0x042e:
                    return 0x60; //CYRILLIC CAPITAL LETTER YU
            case 0x042f:
                    return 0x71; //CYRILLIC CAPITAL LETTER YA
            case 0x0430:
                    return 0x41; //CYRILLIC SMALL LETTER A
            case 0x0431:
                    return 0x42; //CYRILLIC SMALL LETTER BE
            case 0x0432:
                    return 0x57; //CYRILLIC SMALL LETTER VE
            case 0x0433:
                    return 0x47; //CYRILLIC SMALL LETTER GHE
            case 0x0434:
                    return 0x44; //CYRILLIC SMALL LETTER DE
            case 0x0435:
                    return 0x45; //CYRILLIC SMALL LETTER IE
            case 0x0436:
                    return 0x56; //CYRILLIC SMALL LETTER ZHE
            case 0x0437:
                    return 0x5a; //CYRILLIC SMALL LETTER ZE
            case 0x0438:
                    return 0x49; //CYRILLIC SMALL LETTER I
            case 0x0439:
                    return 0x4a; //CYRILLIC SMALL LETTER SHORT I
            case 0x043a:
                    return 0x4b; //CYRILLIC SMALL LETTER KA
            case 0x043b:
                    return 0x4c; //CYRILLIC SMALL LETTER EL
            case 0x043c:
                    return 0x4d; //CYRILLIC SMALL LETTER EM
            case 0x043d:
                    return 0x4e; //CYRILLIC SMALL LETTER EN
            case 0x043e:
                    return 0x4f; //CYRILLIC SMALL LETTER O
            case 0x043f:
                    return 0x50; //CYRILLIC SMALL LETTER PE
            case 0x0440:
                    return 0x52; //CYRILLIC SMALL LETTER ER
            case 0x0441:
                    return 0x53; //CYRILLIC SMALL LETTER ES
            case 0x0442:
                    return 0x54; //CYRILLIC SMALL LETTER TE
            case 0x0443:
                    return 0x55; //CYRILLIC SMALL LETTER U
            case 0x0444:
                    return 0x46; //CYRILLIC SMALL LETTER EF
            case 0x0445:
                    return 0x48; //CYRILLIC SMALL LETTER HA
            case 0x0446:
                    return 0x43; //CYRILLIC SMALL LETTER TSE
            case 0x0447:
                    return 0x5e; //CYRILLIC SMALL LETTER CHE
            case 0x0448:
                    return 0x5b; //CYRILLIC SMALL LETTER SHA
            case 0x0449:
                    return 0x5d; //CYRILLIC SMALL LETTER SHCHA
            case 0x044a:
                    return 0x5f; //CYRILLIC SMALL LETTER HARD SIGN
            case 0x044b:
                    return 0x59; //CYRILLIC SMALL LETTER YERU
            case 0x044c:
                    return 0x58; //CYRILLIC SMALL LETTER SOFT SIGN
            case 0x044d:
                    return 0x5c; //CYRILLIC SMALL LETTER E
            case 0x044e:
                    return 0x40; //CYRILLIC SMALL LETTER YU
            case 0x044f:
                    return 0x51; //CYRILLIC SMALL LETTER YA
            case 0x200c:
                    return 0x8e; //ZERO WIDTH NON-JOINER
            case 0x200d:
                    return 0x8d; //ZERO WIDTH JOINER
            default:
                return 0;
        }
    }
}
