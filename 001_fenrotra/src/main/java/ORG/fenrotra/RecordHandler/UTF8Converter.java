/*
 * Splits a MARC input file into two output files according to a flag in each record's leader. main
 * fills the static fields through parseArgs and then builds an instance whose constructor performs
 * the whole run, so parseArgs must run first. The constructor opens the input through a USMARC
 * record handler configured by the ini file, opens both outputs and reads records one at a time as
 * DataDir trees. Each tree is serialized back with fromDataDir into one of the two files, and the
 * counts are printed at the end.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.corc.util.CorcMarcUtil;
import ORG.fenrotra.util.IniFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UTF8Converter {

    private static String convIniFileName,input_file,output_file1,output_file2;
    private static boolean marc_input = false;

    private static String usage = "Usage: UTF8Converter iniFile input_file output_file1 output_file2";

    /**
     * The new instance is not kept, because constructing it performs the entire conversion and
     * printing.
     */
    public static void main(String[] args) {

        parseArgs(args);
        UTF8Converter converter=new UTF8Converter();
    } // main

    private static final void parseArgs(String[] av) {
        // With fewer than four arguments the process prints the usage and exits with status -1;
        // extra arguments are ignored.
        if (av.length < 4) {
            System.err.println(usage);
            System.err.println();
            System.exit(-1);
        }


        convIniFileName = av[0];

        input_file = av[1];
        
        output_file1 = av[2];
        // The suffix is added only when it is missing, and the name is trimmed only in that case.
        // For example "out " becomes "out.marc", while "a.marc" stays unchanged.
        if(!output_file1.endsWith(".marc")) output_file1 = output_file1.trim() + ".marc";
        output_file2 = av[3];
        if(!output_file2.endsWith(".marc")) output_file2 = output_file2.trim() + ".marc";
        
        System.out.println("iniFile is " + convIniFileName);
        System.out.println("input file is " + input_file);
        System.out.println("output file converted from UTF8 is " + output_file1);
        System.out.println("output file encoded in MARC8 originally is " + output_file2);
    } // parseArgs


    public UTF8Converter(){

        FileOutputStream outfileencodedasMarc8 = null;
        FileOutputStream outfileencodedasUTF8 = null;
        RecordHandler m8min1 = null, m8min2 = null;
        DataDir dirMin1 = null;
        IniFile iniMin1 = null, iniMin2 = null;

        int recNumOfSavedErrors = 0;

        int recNumProcessed = 0;
        int unicodeRecordsFound = 0;
        int nonUnicodeRecordsFound = 0;


        try {
            m8min1 = RecordHandler.getHandler("USMARC");
            m8min2 = RecordHandler.getHandler("USMARC");
            RecordHandler.getHandler("USMARC");
            iniMin1 = new IniFile(convIniFileName);
            // If the handler or ini file fails here, the trace is printed and the run ends.
            m8min1.Input(input_file, iniMin1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // FileNotFoundException is what FileOutputStream's constructor throws for a file it cannot
        // open. The null checks that follow decide whether the run can go on.
        try {
            outfileencodedasUTF8 = new FileOutputStream(output_file1);
            outfileencodedasMarc8 = new FileOutputStream(output_file2);

        } catch (FileNotFoundException e1) {
            System.out.println(e1.toString());
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (outfileencodedasUTF8 == null) {
            System.out.println("Failed to open " + output_file1);
            return;
        }
        // If only the second file failed to open, the first one, which is already open, is closed
        // before returning.
        if (outfileencodedasMarc8 == null) {
            System.out.println("Failed to open " + output_file2);
            try {
                outfileencodedasUTF8.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            return;
        }

        while (true) {
            String sysNumString = "";

            try {
                // getNextRecord returning null ends the loop. An exception is printed and the loop
                // goes back to read again without counting a record.
                dirMin1 = m8min1.getNextRecord();
            } catch (Exception e3) {
                System.out.println("Exception: " + e3);
                continue;
            }
            if (dirMin1 == null){

                System.out.println("dir is null");
                break;

            } else {
                recNumProcessed++;
                System.out.println("\nProcessing input record# " + recNumProcessed);
            }

            // Tag 1 is passed through decode001 to produce the printed number; a record without it
            // prints an empty number.
            DataDir tmp =  dirMin1.find(1);
            sysNumString = (tmp == null ? "" : CorcMarcUtil.decode001(tmp.getUTFString()));
            System.out.println("OCLC# : " + sysNumString);

            DataDir tmp2 = dirMin1.find(0);
            // A record with no tag 0 node is counted as processed but is written to neither file
            // and counted in neither total.
            if(tmp2!=null){
                String leaderString = tmp2.getUTFString();
                // This counts bytes under the default charset and is printed beside the character
                // count. The two can differ when the default charset encodes a leader character in
                // more than one byte.
                int nBytes=leaderString.getBytes().length;
                
                System.out.println("Leader is " + leaderString + " and leader length is " + leaderString.length());
                System.out.println("The number bytes in leader is " + nBytes);
                
                // Only an exact "a" at index 4 of the leader string selects the first output file.
                // Any other character, including a blank, selects the second.
                String encodingIndicator = leaderString.substring(4,5);
                System.out.println("Encoding is " + encodingIndicator);
               
                if (encodingIndicator.equals("a")) {
                    unicodeRecordsFound++;
                    System.out.println("This record is encoded as Unicode.");

                    try {
                        // A failed write is printed, but the record still counts in the Unicode
                        // total because the counter was raised first.
                        outfileencodedasUTF8.write(m8min1.fromDataDir(dirMin1));
                        System.out.println("This record is converted to MARC8.");
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                } else {
                    nonUnicodeRecordsFound++;
                    System.out.println("This record is not encoded as Unicode.");

                    try {
                        outfileencodedasMarc8.write(m8min1.fromDataDir(dirMin1));
                        System.out.println("This record is written to MARC8 again.");
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }

            }
        } // while

        // Each stream is closed in its own try, so a failure closing the first does not keep the
        // second open.
        try {
            outfileencodedasUTF8.close();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        try {
            outfileencodedasMarc8.close();
        } catch (IOException e5) {
            e5.printStackTrace();
        }

        System.out.println("\n*** Total records: " + recNumProcessed);
        System.out.println("*** Total records encoded as Unicode: " + unicodeRecordsFound);
        System.out.println("*** Total records encoded as not Unicode: " + nonUnicodeRecordsFound);
        System.out.println();

    } // UTF8Converter

} // UTF8Converter class
