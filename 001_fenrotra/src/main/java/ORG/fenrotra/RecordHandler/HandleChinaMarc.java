/*
 * Makes the MARC handler decode and encode with the GB2312 character set, and read its settings
 * from the "HandleChinaMarc" ini section. The converters are set both when the object is built and
 * again after each Input call.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;

public	class	HandleChinaMarc
	extends HandleMARC
{
public
		HandleChinaMarc()
		throws UnsupportedEncodingException	{
	handlerName = "HandleChinaMarc";
	// Also set here, for a run that never calls Input (BER input without an ini).
	btcc = ByteToCharConverter.getConverter ("GB2312");
	ctbc = CharToByteConverter.getConverter ("GB2312");
	}

public
void	Input(InputStream input)
		throws IOException,
			   UnsupportedEncodingException {
	super.Input(input);
	// Setting them after super.Input means GB2312 is in effect whatever converters the parent's
	// Input chose.
	btcc = ByteToCharConverter.getConverter ("GB2312");
	ctbc = CharToByteConverter.getConverter ("GB2312");
	}
protected
void	readIniFile (IniFile inifile)
		throws IllegalParameterException,
				IOException,
				MissingParameterException
	{
	// The section name is passed so the inherited reader looks up keys under HandleChinaMarc
	// rather than under a parent's section.
	readIniFile (inifile, "HandleChinaMarc");
	}
} /* end of	class	HandleChinaMarc */
