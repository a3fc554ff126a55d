/*
 * Round-trip test driver for a record handler; only main is used. Arguments fill local settings: a
 * handler class name, one or more input files, an optional dbdesc ini, an output file, a
 * bad-record file, the counts and the flags. The handler opens the first input and discards the
 * requested number of records. It then loads raw records in turn: each one whose byte at index 9
 * is 'a' goes through toDataDir and back through fromDataDir. The result, or the raw record as
 * loaded, is written to the output file. Any failure raises the exit status to 16.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.Util;

import java.io.BufferedOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A utility class that tests the validity of the Unicode <---> Marc8 process.
 */
public abstract class UnicodeMarcConverter 
	extends RecordHandler
{

    /**
     * test bed: Loads the records of the input files and converts them
     * back and forth. If there's an output stream, writes
     * there the converted byte[]s
     */
    public static void main (String av[]) {

        int recNumOfSavedErrors = 0;

        boolean countBadRecord = false;
        boolean debugMode = false;
        boolean ignoreRecoverableErrors = false;
        boolean regressionTest = false;
        
        BufferedOutputStream savedBadRecordStream = null;
        BufferedOutputStream oclcStream = null;
        byte[] record = null;
        DataDir dir = null;
        IniFile ini = null;
        
        int inputFileIndex = 0;
        int arrayIndex = 0;
        int recNumOfTests = 99999999;

        int returnCode = 0;
        int skip = 0;

        // the default record handler is for MARC8
        String recordHandlerName = "USMARC";

        String savedBadRecordFileName = null;

        String dbdescfname = null,oclcFileName = null;
        Vector<String> inputFilesList = null;

        String usage = "usage: UnicodeMarcConverter -i<inputFileName> [-o<outputFileName>]\n" +
        "\t[-b<badRecordsFile>] [-cRecordHandlerClass]\n" +
        "\t[-d<dbdesc>] [-n<numrecs>] [-s<skiprecs>]\n" +
        "\t[-fcdit]\n" +
        "\twhere the flags are:\n" +
        "\t\t-fc means count bad records as part of the <numrecs>\n" +
        "\t\t-fd turns on debugging\n" +
        "\t\t-fi means ignore recoverable errors\n" +
        "\t\t-ft means that we are running a regression test\n" +
        "\t\tRecordHandlerClass defaults to USMARC\n" +
        "\t\tnumrecs defaults to 99999999";
        char argLabel = 'N';

        System.out.println("\nArguments:");

        // Running with no arguments, or giving any argument that does not start with '-', prints
        // the usage and exits with 16.
        if (av.length == 0) {
            System.out.println("\tnone!");
            System.out.println(usage);
            System.exit(16);
        }

        for (arrayIndex=0; arrayIndex < av.length; arrayIndex++) {
            int argPrefixLength = 0;

            if (av[arrayIndex].charAt(0) != '-') {
                System.out.println("\t" + av[arrayIndex]);
                System.out.println(usage);
                System.exit(16);
            }
            // The second character names the option. Its value is joined to it, as in -iin.mrc
            // (prefix length 2). Otherwise, when the option is exactly two characters and the next
            // argument does not start with '-', the value is the whole next argument, as in -i
            // in.mrc (prefix length 0).
            argLabel = av[arrayIndex].charAt(1);
            if (av[arrayIndex].length() == 2 &&
                    arrayIndex + 1 < av.length &&
                    av[arrayIndex + 1].charAt(0) != '-'
            ) {
                argPrefixLength = 0;
                // The pre-increment moves arrayIndex onto the value argument, so the switch reads
                // the value from av[arrayIndex] and the loop does not treat it as an option.
                System.out.println("\t-" + argLabel + av[++arrayIndex]);
            } else {
                argPrefixLength = 2;
                System.out.println("\t" + av[arrayIndex]);
            }
            int j=0;

            switch (argLabel) {

                case 'b' : savedBadRecordFileName = av[arrayIndex].substring(argPrefixLength);
                break;
                case 'c' : recordHandlerName = av[arrayIndex].substring(argPrefixLength);
                break;
                case 'd' : try {
                    ini = new IniFile(av[arrayIndex].substring(argPrefixLength));
                } catch (Exception e0) {
                    e0.printStackTrace();
                    System.exit(16);
                }
                break;
                // Each character after the prefix is one flag, so -fcd sets both countBadRecord
                // and debugMode. An unknown flag prints the usage, but parsing continues.
                case 'f' : for (j=argPrefixLength; j < av[arrayIndex].length(); j++) {
                    switch (av[arrayIndex].charAt(j)) {
                        case 'c' : countBadRecord = true;
                        break;
                        case 'd' : debugMode = true;
                        break;
                        case 'i' : ignoreRecoverableErrors = true;
                        break;
                        case 't' : regressionTest = true;
                        break;
                        default : System.out.println("unrecognized flag '-f" + av[arrayIndex].charAt(j) + "'");
                        System.out.println(usage);
                    }
                }
                break;
                // The first -i fills dbdescfname. A second -i builds inputFilesList holding both
                // names, so index 0 is the first file, and later ones are appended. With a single
                // -i the list stays null.
                case 'i' : if (dbdescfname == null) {
                    dbdescfname = av[arrayIndex].substring(argPrefixLength);
                } else if (inputFilesList == null){
                    inputFilesList = new Vector<String>();
                    inputFilesList.add(dbdescfname);
                    inputFilesList.add(av[arrayIndex].substring(argPrefixLength));
                } else
                    inputFilesList.add(av[arrayIndex].substring(argPrefixLength));
                break;
                case 'n' : recNumOfTests = Integer.parseInt(av[arrayIndex].substring(argPrefixLength));
                break;
                case 'o' : oclcFileName = av[arrayIndex].substring(argPrefixLength);
                break;
                case 's' : skip = Integer.parseInt(av[arrayIndex].substring(argPrefixLength));
                break;
                default : System.out.println(usage);
                System.exit(16);
            } // switch argLabel
        } // for each element of av


        // check for required arguments
        if (recordHandlerName == null || dbdescfname == null) {
            // dbdescfname is set only by -i, so leaving out every -i ends the run with status 16.
            System.out.println(usage);
            System.exit(16);
        }

        try {
            // Output files are created only when named. A failure to create either one ends the
            // run with 16 before any record is read.
            if (oclcFileName != null)
                oclcStream = new BufferedOutputStream(
                        new FileOutputStream(oclcFileName));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(16);
        }

        try {
            if (savedBadRecordFileName != null)
                savedBadRecordStream = new BufferedOutputStream(
                        new FileOutputStream(savedBadRecordFileName));
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(16);
        }

        /*
         * Create a RecordHandler
         */
        RecordHandler recordHandler = null;

        try {
            recordHandler = RecordHandler.getHandler(recordHandlerName);
            recordHandler.ctbc = null;
            // Recoverable errors are ignored only with -fi; the check below reports handlers
            // that have none.
            recordHandler.setIgnoreRecoverableErrors(ignoreRecoverableErrors);
        } catch (UnrecognizedRecordHandlerException rxe) {
            rxe.printStackTrace();
            System.exit(16);
        }
        

        if (ignoreRecoverableErrors &&
                !recordHandler.setIgnoreRecoverableErrors(true)) {
            System.out.println("The chosen record handler has no recoverable errors");
            System.exit(16);
        }

        // The first input file is opened with the dbdesc ini when -d was given, otherwise through
        // the one-argument Input.
        try {
            if (ini != null)
                recordHandler.Input(dbdescfname, ini);
            else
                recordHandler.Input(dbdescfname);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.exit(16);
        }


        try {
            // Skipped records are loaded and discarded; a malformed one sets the exit status but
            // does not stop the skipping. Unless running a regression test, every 1000th index
            // prints a progress count ending in a carriage return, so the next count overwrites
            // it.
            for (arrayIndex=0; arrayIndex < skip; arrayIndex++) {
                if (!regressionTest &&
                        (arrayIndex % 1000) == 0
                ) {
                    System.out.print("skipping " +
                            arrayIndex + '\r');
                }
                try {
                    recordHandler.loadRecord();
                } catch (MalformedRecordException mxe) {
                    System.out.println(mxe);
                    returnCode = 16;
                }
            }

            if (!regressionTest) {
                // clear out the skip message
                System.out.println();
            }

            // Records that fail to load or convert raise recNumOfSavedErrors, which the condition
            // subtracts, so by default they do not count toward -n. For example, with n=10 and
            // three failures the loop runs until arrayIndex reaches 13.
            for (arrayIndex=0;
            arrayIndex - recNumOfSavedErrors < recNumOfTests;
            arrayIndex++
            ) {
                /*
                 * Get the offset in the file for this record.
                 */
                long offset = recordHandler.numBytesRead;

                // With -fc this check caps the total at n including failures, so the same case
                // stops when arrayIndex reaches 10.
                if (countBadRecord &&
                        arrayIndex >= recNumOfTests) {
                    break;
                }

                if (!regressionTest &&
                        (arrayIndex % 1000) == 0
                ) {
                    System.out.print(arrayIndex + "\r");
                }

                // first read the raw record
                try {
                    // A load failure is reported with a position that includes the skipped
                    // records; for example, skip=5 and arrayIndex=2 prints Record #7. No bytes are
                    // saved, because none were returned.
                    record = recordHandler.loadRecord();
                } catch (CharConversionException che) {
                    System.out.println("Error handling Record #" +
                    	(skip + arrayIndex));
                    che.printStackTrace();
                    recNumOfSavedErrors++;
                    returnCode = 16;
                    continue;
                } catch (MalformedRecordException mxe) {
                    System.out.println("Error handling Record #" +
                        (skip + arrayIndex));
                    mxe.printStackTrace();
                    recNumOfSavedErrors++;
                    returnCode = 16;
                    continue;
                }

                // A null record marks the end of the current input file. When several -i files
                // were given, the handler is reopened on the next one in the list.
                if (record == null) {
                    // end of this input file: go on with the next one, if any
                    if (inputFilesList == null) {
                        break;
                    }
                    inputFileIndex++;
                    if (inputFileIndex >= inputFilesList.size()) {
                        break;
                    }
                    String nextInputFile = inputFilesList.elementAt(inputFileIndex);
                    System.out.println("\nSwitching to file " + nextInputFile);
                    try {
                        recordHandler.Input(nextInputFile, ini);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        System.exit(16);
                    }
                    // The decrement cancels the loop increment, so switching files does not use up
                    // one of the n records.
                    arrayIndex--;
                    continue;
                }

                if (debugMode) {
                    System.out.println(Util.byteArrayToString(record));
                }

                /*
                 *  Create a datadir from the Unicode record
                 */
                if (record[9] == 'a'){  // leader position 9 'a' means Unicode

                    try {
                        // Only records flagged 'a' are parsed; any other record skips this block
                        // and is written out exactly as loaded.
                        dir = recordHandler.toDataDir(record);
                    } catch (MalformedRecordException me1) {
                        System.out.println("Error handling Record #" +
                            (skip + arrayIndex) + ": " +
                            me1.getMessage());
                        if (debugMode) {
                            me1.printStackTrace();
                            if (record.length < 10000) {
                                System.out.println(Util.byteArrayToString(record));
                            } else {
                                System.out.println(Util.byteArrayToString(record, 0, 1000));
                            }
                        }

                        // With -b, the raw bytes of each record that fails to parse are appended
                        // and flushed at once, so the file holds complete failing records even if
                        // the run ends early.
                        if (savedBadRecordStream != null) {
                            savedBadRecordStream.write(record);
                            savedBadRecordStream.flush();
                        }
                        recNumOfSavedErrors++;
                        returnCode = 16;
                        continue;
                    } catch (CharConversionException CCE2) {
                        System.out.println("Error handling Record #" +
                            (skip + arrayIndex)+ ": " +
                            CCE2.getMessage());

                        if (debugMode) {
                            CCE2.printStackTrace();
                            System.out.println(Util.byteArrayToString(record));
                        }
                        if (savedBadRecordStream != null) {
                            savedBadRecordStream.write(record);
                            savedBadRecordStream.flush();
                        }
                        recNumOfSavedErrors++;
                        returnCode = 16;
                        continue;
                    }
                    // A null tree without an exception is handled like a parse failure: it is
                    // reported, saved with -b and counted.
                    if (dir == null){
                        System.out.println("Unable to make DataDir from Record #" +
                            (skip + arrayIndex));
                        if (debugMode) {
                            System.out.println(Util.byteArrayToString(record));
                        }
                        if (savedBadRecordStream != null) {
                            savedBadRecordStream.write(record);
                            savedBadRecordStream.flush();
                        }
                        recNumOfSavedErrors++;
                        returnCode = 16;
                        continue;
                    }
                    /*
                     * Convert datadir back to marc8
                     */
                    try {
                        // If converting back fails, record still holds the loaded bytes, which are
                        // written below. The failure is not counted in recNumOfSavedErrors.
                        record = recordHandler.fromDataDir(dir);
                    } catch (MalformedRecordException mxe2) {
                        mxe2.printStackTrace();
                        System.out.println(dir);
                        returnCode = 16;
                    }

                }

                /*
                 * Write the MARC8 record out
                 */
                if (oclcStream != null){
                    // Each record is flushed right after it is written. An IOException from this
                    // stream or the bad-record stream leaves the loop through the catches at the
                    // end.
                    oclcStream.write(record);
                    oclcStream.flush();
                }

                /*
                 * Trim up the DataDir
                 */
                if (dir != null && dir instanceof DataDirTree) {
                    // Only DataDirTree instances are freed. Clearing dir afterwards keeps a later
                    // non-Unicode record, which leaves dir unset, from freeing the same tree
                    // twice.
                    DataDirTree.freeTree((DataDirTree)dir);
                    dir = null;
                }
            } // for arrayIndex

        } catch (EOFException eofe1) {
            eofe1.printStackTrace();
            returnCode = 16;
        } catch (IOException ioe2) {
            ioe2.printStackTrace();
            returnCode = 16;
        } finally {
            try {
                // The output stream is closed whether the loop ended normally or through an I/O
                // exception.
                if (oclcStream != null) {
                    oclcStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unless running a regression test, the handler's toString and the number of failed
        // records are printed.
        if (!regressionTest) {
            System.out.println(recordHandler);
            if (recNumOfSavedErrors > 0) {
                System.out.println(recNumOfSavedErrors + " bad records skipped");
            }
        }

        // The process exits explicitly only on failure; a clean run returns from main normally.
        if (returnCode > 0) {
            System.exit(returnCode);
        }
    } // main
    
} // UnicodeMarcConverter
