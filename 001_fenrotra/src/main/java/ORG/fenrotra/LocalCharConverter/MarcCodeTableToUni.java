/*
 * Generates Java source for UnicodeTable classes from HTML tables. main takes a directory, and
 * convertTable reads each named HTML file there, pulls table rows with getTR and the first four
 * cells of each row with getTD, then writes a class whose convert switch maps each row's second
 * cell to its first. getTR and getTD share the static trLine and tdOffset, so readFourValues must
 * load a row and reset the offset before any cell is read. Each generated class lists its sorted
 * case lines and then a default that returns 0.
 */
package ORG.fenrotra.LocalCharConverter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

public class MarcCodeTableToUni {

    /**
     * Read position within trLine for getTD; it is reset to 0 for each row, and each cell read
     * moves it past that cell's closing tag.
     */
    static int tdOffset;
    /**
     * File names are appended to this prefix directly, so it must end with its own path separator.
     */
    static String directory;
    static String trLine;

    /**
     * The finally block closes the reader in every case, and closes the output stream only if it
     * was opened.
     */
    static void convertTable(String inName, String outName)
    throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(directory
            +inName));
        PrintStream out = null;
        try {
        out = new PrintStream(new FileOutputStream(directory
            +outName+".java"));
        Vector vector = new Vector();

        for (;;) {
            FourValues ab = readFourValues(in);
            if (ab==null) break;
            String x2 = ab.b;
            String x3 = ab.d;

            // Rows whose second cell begins with 'U' add no case; any other second cell must parse
            // as hexadecimal, or parseInt throws NumberFormatException and the whole table is
            // abandoned.
            if (x2.charAt(0)!='U') {
                String diacritic;
                char char_x2 = (char)Integer.parseInt(x2,16);
                switch(Character.getType(char_x2)) {
                    case Character.NON_SPACING_MARK:
                    case Character.ENCLOSING_MARK:
                    case Character.COMBINING_SPACING_MARK:
                        diacritic = "Y";
                        break;
                    default:
                        diacritic = "N";
                }
                // ab.b becomes the case label, ab.a the returned value and ab.d a trailing
                // comment, e.g. ab.a "4A", ab.b "004A", ab.d "X" give the line case 0x004A: return
                // 0x4A; //X.
                vector.add("            case 0x"+x2+":\n"
                    +"                    return 0x"+ab.a+"; //"+x3);
            }
        }
        System.out.println(outName+" #elements="+vector.size());

        String s[] = (String[])vector.toArray(new String[1]);
        // Lines are compared as whole strings, so cases come out ordered by the spelling of their
        // labels, e.g. 0x00ab before 0x0374; the order does not change what the switch returns.
        Arrays.sort(s);

        out.println("package ORG.fenrotra.LocalCharConverter;");
        out.println("");
        out.println("public class "+outName+" implements UnicodeTable {");
        out.println("");
        out.println("    public int convert(char c) {");
        out.println("        switch(c) {");
        for (int i=0;i<s.length;i++) {
            out.println(s[i]);
        }
        // Characters with no row in the table map to 0.
        out.println("            default:");
        out.println("                return 0;");
        out.println("        }");
        out.println("    }");
        out.println("}");
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }

    static
    FourValues readFourValues(BufferedReader in)
    throws Exception {
        trLine = getTR(in);
        if (trLine==null)
            return null;
        tdOffset = 0;
        // Java evaluates arguments left to right, so the four getTD calls take the row's cells in
        // document order.
        return new FourValues(getTD(),getTD(),getTD(),getTD());
    }

    static
    String getTD()
    throws Exception {
        char c;

        for (;;) {
            // charAt throws StringIndexOutOfBoundsException if the row ends before four complete
            // cells are found.
            c = trLine.charAt(tdOffset++);
            if (c!='<') continue;
            c = trLine.charAt(tdOffset++);
            if (c!='t' && c!='T') continue;
            c = trLine.charAt(tdOffset++);
            if (c!='d' && c!='D') continue;
            c = trLine.charAt(tdOffset++);
            if (c!='>') continue;
            StringBuffer sb = new StringBuffer();
            for (;;) {
                c = trLine.charAt(tdOffset++);
                // Any '<' that does not start a closing td tag is kept in the cell text, so inner
                // markup such as <b> stays in the value; tag letters match in either case.
                if (c=='<') {
                    c = trLine.charAt(tdOffset++);
                    if (c=='/') {
                        c = trLine.charAt(tdOffset++);
                        if (c!='t' && c!='T') {
                            sb.append("</"+c);
                            continue;
                        }
                        c = trLine.charAt(tdOffset++);
                        if (c!='d' && c!='D') {
                            sb.append("</t"+c);
                            continue;
                        }
                        c = trLine.charAt(tdOffset++);
                        if (c!='>') {
                            sb.append("</td"+c);
                            continue;
                        }
                        return sb.toString();
                    }
                    sb.append("<"+c);
                } else
                    sb.append(c);
            }
        }
    }

    static
    String getTR(BufferedReader in)
    throws Exception {
        char c;

        for (;;) {
            // read returns -1 at end of input, which the cast turns into 0xffff; a row still open
            // at end of file is dropped the same way.
            c = (char)in.read();
            if (c==0xffff) return null;
            if (c!='<') continue;
            c = (char)in.read();
            if (c!='t' && c!='T') continue;
            c = (char)in.read();
            if (c!='r' && c!='R') continue;
            c = (char)in.read();
            if (c!='>') continue;
            StringBuffer sb = new StringBuffer();
            for (;;) {
                c = (char)in.read();
                if (c==0xffff) return null;
                if (c=='<') {
                    c = (char)in.read();
                    if (c=='/') {
                        c = (char)in.read();
                        if (c!='t' && c!='T') {
                            sb.append("</"+c);
                            continue;
                        }
                        c = (char)in.read();
                        if (c!='r' && c!='R') {
                            sb.append("</t"+c);
                            continue;
                        }
                        c = (char)in.read();
                        if (c!='>') {
                            sb.append("</tr"+c);
                            continue;
                        }
                        return sb.toString();
                    }
                    sb.append("<"+c);
                } else
                    sb.append(c);
            }
        }
    }

    public static void main(String[] args)
    throws Exception {
        // args[0] is the directory, and each call turns one numbered HTML file into one generated
        // class.
        directory = args[0];
        convertTable("1.html","Uni2LatinTable");
        convertTable("3.html","Uni2SubscriptsTable");
        convertTable("4.html","Uni2SuperscriptsTable");
        convertTable("5.html","Uni2HebrewTable");
        convertTable("6.html","Uni2CyrillicTable");
        convertTable("7.html","Uni2ArabicTable");
        convertTable("8.html","Uni2GreekTable");
    }
}
