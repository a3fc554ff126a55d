package ORG.fenrotra.pears.Bartlett;

import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.pears.util.Pointer;

import java.io.IOException;

/**
 * The database loader.
 */
public class Bartlett
{
    /**
     * Stores the database description as record 0 of the header file. Record 0 is not counted
     * among the records: on a new file it takes the first fragment ID, on an existing one it
     * replaces the stored description.
     */
    public static void saveDBDesc(DBDesc dbdesc, HedrFile hedr) throws IOException
    {
        Pointer desc = new Pointer(dbdesc.Save());
        if (hedr.getLargestRecordID() < 0) {
            int id = hedr.WriteRecord(desc);
            if (id != 0)
                throw new IOException("The database description got record ID " + id + " instead of 0");
            return;
        }
        try {
            hedr.ReplaceRecord(desc, 0, HedrFile.HEDR_FRAGMENT);
        } catch (NoSuchRecordException e) {
            throw new IOException("No database description to replace: " + e.getMessage());
        }
    }
}
