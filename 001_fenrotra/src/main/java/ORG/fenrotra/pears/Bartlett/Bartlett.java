package ORG.fenrotra.pears.Bartlett;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.Bosc;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.FastIteratingHashMap;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.Nip;
import ORG.fenrotra.pears.util.NipInputFile;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.RecordIndexer;
import ORG.fenrotra.util.IniFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The database loader. Each record added is passed through the description's record modifier,
 * stored in the header file and indexed; its terms become insert NIPs, which are sorted and
 * applied to the index by a Bosc when the NIP buffer fills and on close, or, when the
 * description's [Bartlett] section names a NipFile, written to that file for Bosc -i.
 */
public class Bartlett
{
    /** the most NIPs kept before they are applied (or written) */
    static final int MAX_NIPS = 100000;

    DBDesc dbdesc;
    /** the database's files, under index 0 */
    FileSet fs;
    FastIteratingHashMap files = new FastIteratingHashMap();
    RecordIndexer indexer;
    Nip[] nips = new Nip[MAX_NIPS];
    int numNips = 0;
    /** the worst Bosc return code; above 4 the journal is not merged on close */
    int rc = 0;
    /** the NIP file of [Bartlett] NipFile, or null to apply the NIPs to the index */
    DataOutputStream nipFile = null;

    /**
     * Opens the database dbname.pdb for loading, creating it from the description when it does
     * not exist.
     */
    public static Bartlett newBartlett(String dbname, IniFile dbdescIni) throws Exception
    {
        return new Bartlett(dbname, dbdescIni);
    }

    Bartlett(String dbname, IniFile dbdescIni) throws Exception
    {
        dbdesc = new DBDesc(dbdescIni);
        if (!dbdesc.OK())
            throw new Exception("Invalid database description for " + dbname);
        fs = new FileSet(0, dbname + ".pdb", FileSet.JOURNALLED_UPDATE, -1, dbdesc, true, false);
        try {
            files.put(new Integer(0), fs);
            indexer = new RecordIndexer(dbdesc, fs.fsf.getProperties());
            String nipFileName = dbdescIni.getValue("Bartlett", "NipFile");
            if (nipFileName != null)
                nipFile = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(nipFileName)));
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    /**
     * Adds one record. dir is the record as a tree and rec its encoding; when a record modifier
     * changes the tree, the changed tree is what is stored.
     */
    public void AddJustOneRecord(DataDir dir, BerString rec) throws Exception
    {
        if (dbdesc.recordModifier != null) {
            dir = dbdesc.recordModifier.modify(dir);
            rec = new BerString(dir);
        }
        int recordID = fs.hedr.AddRecord(new Pointer(rec.record()));
        indexer.IndexRecord(dir);
        int n = indexer.getNumNips();
        if (numNips + n > nips.length) {
            applyNips();
            if (n > nips.length)
                nips = new Nip[n];
        }
        numNips += indexer.write(nips, numNips, recordID, 'i');
        indexer.clear();
    }

    /**
     * Sorts the NIPs kept and applies them with a Bosc, or writes them to the NIP file.
     */
    void applyNips() throws IOException
    {
        if (numNips == 0)
            return;
        Arrays.sort(nips, 0, numNips);
        if (nipFile != null) {
            for (int i = 0; i < numNips; i++)
                NipInputFile.write(nipFile, nips[i]);
        } else {
            Bosc bosc = new Bosc(nips, 0, numNips, files);
            bosc.run();
            bosc.close();
            if (bosc.getStatusCode() > rc)
                rc = bosc.getStatusCode();
        }
        numNips = 0;
    }

    /**
     * Applies the NIPs still kept, then commits and closes the database.
     */
    public void close()
    {
        try {
            try {
                applyNips();
            } finally {
                if (nipFile != null)
                    nipFile.close();
            }
            fs.post.commit();
            fs.indx.commit();
            fs.hedr.commit();
            fs.ff.commit();
        } catch (IOException e) {
            e.printStackTrace();
            rc = 16;
        }
        if (rc > 4)
            System.out.println("Journal not being merged into database due to errors.");
        try {
            fs.fsf.close(rc);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the database description as record 0 of the header file. Record 0 is not counted
     * among the records: on a new file it takes the first fragment ID, on an existing one it
     * replaces the stored description.
     */
    public static void saveDBDesc(DBDesc dbdesc, HedrFile hedr) throws IOException
    {
        Pointer desc = new Pointer(dbdesc.Save());
        if (hedr.getLargestRecordID() < 0) {
            hedr.WriteRecord(desc);
            return;
        }
        try {
            hedr.ReplaceRecord(desc, 0, HedrFile.HEDR_FRAGMENT);
        } catch (NoSuchRecordException e) {
            throw new IOException("No database description to replace: " + e.getMessage());
        }
    }
}
