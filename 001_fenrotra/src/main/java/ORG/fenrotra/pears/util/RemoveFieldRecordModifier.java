/*
 * Deletes the fields whose tag paths are listed in the ini file from a record's directory tree.
 * init must run first to fill dumpList; modify then walks the children of the given directory
 * depth first, building paths such as 245 or 245/100 from field ids. A field that matches is
 * deleted together with its subtree. The deletion goes through the root when the root is a
 * DataDirTree and through the field's own delete otherwise. Fields that don't match but have
 * children are searched recursively.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.RecordHandler.MalformedRecordException;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.util.IniFile;

import java.util.Hashtable;

/*
The field(s) to delete are read from the [RemoveFieldRecordModifier]
section of the ini file, e.g.:

[RemoveFieldRecordModifier]
remove=245

If no "remove" entry is present, the numbered entries remove1, remove2, ...
are read until one is missing.  Nested fields are given as a tag path
such as parent/child.
*/
public class RemoveFieldRecordModifier implements RecordModifier
{
    /**
     * Used as a set of tag paths: each path is both key and value, so duplicate entries collapse
     * to one.
     */
    Hashtable dumpList = new Hashtable();

    public void init(final IniFile ini)
        throws IllegalArgumentException, MissingParameterException
    {
        String s;
        // When a plain "remove" entry exists, the numbered entries are ignored.
        s = ini.getValue("RemoveFieldRecordModifier", "remove");
        if (s != null)
        {
            dumpList.put(s, s);
        } 
        else
        {
            // Reading stops at the first missing number, so remove1 and remove3 without remove2
            // keep only remove1.
            for(int i = 1; (s = ini.getValue("RemoveFieldRecordModifier", "remove" + i)) != null; i++)
                 dumpList.put(s, s);
        }
    }

    public DataDir modify(final DataDir dir)
         throws MalformedRecordException
    {
        DataDir subdir = dir.child();
        while (subdir != null)
        {
            String tagpath = Integer.toString(subdir.fldid());
            if (dumpList.get(tagpath) != null)
            {
                // The next sibling is read before the delete so the walk can go on from it.
                final DataDir next = subdir.next();
		if (dir instanceof DataDirTree)
                {
	             ((DataDirTree)dir).delete(subdir);
		}
                else
                {
	             subdir.delete();
		}
                subdir = next;
            } 
            else
            {
                 if (subdir.child() != null)
                 {
	             modify(dir, subdir, tagpath);
                 }
                 subdir = subdir.next();
            }
        }

        return dir;
	}

   private void modify(final DataDir root, final DataDir dir, final String parent)
   {
        DataDir subdir = dir.child();
        while (subdir != null)
        {
            // A deeper path joins the field ids with slashes: field 100 under 245 gives "245/100".
            String tagpath = parent + "/" + Integer.toString(subdir.fldid());
            final DataDir next = subdir.next();
            if (dumpList.get(tagpath) != null)
            {
		if (root instanceof DataDirTree)
                {
	             ((DataDirTree)root).delete(subdir);
		}
                else
                {
	             subdir.delete();
                }
            } 
            else
            {
                 if (subdir.child() != null)
                 {
	             // The root is passed down so deep deletions use the same delete choice as the top
	             // level.
	             modify(root, subdir, tagpath);
                 }
            }
            subdir = next;
        }
   }
}
