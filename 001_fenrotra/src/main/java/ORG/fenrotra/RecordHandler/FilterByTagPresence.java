/*
 * Decides whether a parsed record tree is kept by matching each field's slash-joined path of
 * decimal field ids against configured required, forbidden and special-check sets. Init loads the
 * paths from the ini file, and addTagPath also records every ancestor prefix of each path.
 * isKeeper walks the top-level fields and descends into a subtree only where one of those prefix
 * tables shows a configured path lies below it. foundRequiredField is instance state that is
 * cleared at the start of each isKeeper call and filled during the walk.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;

import java.util.Hashtable;

public
class	FilterByTagPresence
	implements	DataDirFilter
{
protected
				Hashtable foundRequiredField = new Hashtable();
protected
				Hashtable hasForbiddenChildren = new Hashtable();
protected
				Hashtable hasRequiredChildren = new Hashtable();
protected
				Hashtable hasSpecialChildren = new Hashtable();
protected
				Hashtable isForbiddenField = new Hashtable();
protected
				Hashtable isRequiredField = new Hashtable();
protected
				Hashtable specialCheck = new Hashtable();

/**
 * A single plain key such as RequiredField is read first; only when it is empty or absent are
 * numbered keys RequiredField1, RequiredField2 and so on read, stopping at the first empty one, so
 * a gap in the numbering ends the list.
 */
private	void	add (IniFile inifile,
					 String fieldName,
					 Hashtable field,
					 Hashtable hasChildren)
{
String s = inifile.getValue ("RecordFilter", fieldName, "");
if (!"".equals (s))
	{
	addTagPath (s, field, hasChildren);
	}
else
	{
	for (int i = 1;
		 !"".equals (s = inifile.getValue ("RecordFilter", fieldName +i, ""));
		 i++)
		{
		addTagPath (s, field, hasChildren);
		}
	}
}
/**
 * Example: "1/245/3" is stored in field, then "1/245" and "1" go into hasChildren, which lets the
 * recursive walks know to descend through those levels.
 */
protected
void	addTagPath (String s,
					Hashtable field,
					Hashtable hasChildren)
{
field.put (s, s);
int i;
while ((i = s.lastIndexOf('/')) != -1)
	{
	s = s.substring (0, i);
	hasChildren.put (s, s);
	}
}

public
void	Init (IniFile inifile) {
add (inifile, "RequiredField", isRequiredField, hasRequiredChildren);
add (inifile, "ForbiddenField", isForbiddenField, hasForbiddenChildren);
add (inifile, "SpecialCheck", specialCheck, hasSpecialChildren);
}

public
boolean	isKeeper (Object rec) {
return isKeeper( (DataDir) rec);
}
public
boolean	isKeeper (DataDir dir) {
/*
**	If a field appears in forbiddenFields, the record will be
**	discarded.  Otherwise, look for a special handler.  If one
**	is found, call it.  If that call returns false, this
**	record is discarded.  Otherwise, see if this field has
**	any children that need to be examined.
*/
foundRequiredField.clear();
String key;
// Top-level keys are bare field ids, and deeper levels prefix the parent's key with '/', so
// configured paths must be written the same way to match.
for (dir = dir.child(); dir != null; dir = dir.next()) {
	key = Integer.toString(dir.fldid());
	// A forbidden field rejects at once, before any required or special check on later fields
	// runs.
	if (isForbiddenField.get(key) != null)
		return false;
	if (hasForbiddenChildren.get(key) != null)
		if (!forbiddenChildren (dir, key))
			return false;
	if (isRequiredField.get(key) != null)
		foundRequiredField.put (key, key);
	if (hasRequiredChildren.get(key) != null)
		requiredChildren (dir, key);
	if (specialCheck.get(key) != null)
		if (!SpecialCheck (dir, key))
			return false;
	if (hasSpecialChildren.get (key) != null)
		if (!specialChildren (dir, key))
			return false;
	}
// The size comparison works because only keys present in isRequiredField are ever added, and
// repeats collapse. With two required paths and only one present, 1 != 2 and the record is
// dropped.
if (foundRequiredField.size() != isRequiredField.size())
	return false;
return true;
}
boolean	forbiddenChildren (DataDir dir, String tagpath) {
for (dir = dir.child(); dir != null; dir = dir.next()) {
	String key =
		tagpath +'/' +Integer.toString (dir.fldid());
	if (isForbiddenField.get(key) != null)
		return false;
	if (hasForbiddenChildren.get(key) != null)
		if (!forbiddenChildren (dir, key))
			return false;
	}
return true;
}

boolean	specialChildren (DataDir dir, String tagpath)
{
for (dir = dir.child(); dir != null; dir = dir.next()) {
	String key =
		tagpath +'/' +Integer.toString (dir.fldid());
	if (specialCheck.get(key) != null)
		if (!SpecialCheck (dir, key))
			return false;
	if (hasSpecialChildren.get (key) != null)
		if (!specialChildren (dir, key))
			return false;
	}
return true;
}
void	requiredChildren (DataDir dir, String tagpath) {
for (dir = dir.child(); dir != null; dir = dir.next()) {
	String key =
		tagpath +'/' +Integer.toString (dir.fldid());
	if (isRequiredField.get(key) != null)
		foundRequiredField.put (key, key);
	if (hasRequiredChildren.get(key) != null)
		requiredChildren (dir, key);
	}
}
/**
 * This default accepts every field after printing its path. A subclass can override it and return
 * false to discard the record.
 */
protected
boolean	SpecialCheck (DataDir dir, String tagpath)	{
System.out.println ("Someone should be checking the contents of field "+tagpath);
return true;
}
public
String	toString() {
StringBuffer sb = new StringBuffer();
sb.append ("FilterByTagPresence:")
  .append ("\n\tRequiredFields=").append (isRequiredField)
  .append ("\n\tForbiddenFields=").append (isForbiddenField)
  .append ("\n\tSpecialChecks=").append (specialCheck);
sb.append ("\n\tHasForbiddenChildren=").append (hasForbiddenChildren);
return sb.toString();
}
} /* end of class	FilterByTagPresence */
