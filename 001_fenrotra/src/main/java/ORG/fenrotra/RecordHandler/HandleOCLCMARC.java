package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.LocalByteConverter.LocalByteConverter;
import ORG.fenrotra.LocalCharConverter.LocalCharConverter;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * like HandleUSMARC, but handles entities in the OCLC extended character set.
 *
 */
public class HandleOCLCMARC extends HandleUSMARC {
    static final boolean debug = false;
    
    /**
     * creates a new HandleOCLCMARC, making the OCLC character as
     * the local character set.
     */
    public HandleOCLCMARC() {
	handlerName = "HandleOCLCMARC";
	try {
	    lbc = LocalByteConverter.getConverter("USM94");
	} catch ( UnsupportedEncodingException e ) {
	    System.out.println( "HandleUSMARC unable to find USM94 byte converter" );
	}/* try .. catch */
	try {
	    lcc = LocalCharConverter.getConverter("OCLC");
	} catch ( UnsupportedEncodingException e ) {
	    System.out.println( "HandleUSMARC unable to find OCLC char converter" );
	}/* try .. catch */
    }

    /**
     * initialize objects using properties from the <code>[HandleOCLCMARC]</code> section of an IniFile
     */
    protected void readIniFile(IniFile inifile)
	throws IllegalParameterException,IOException,MissingParameterException {
	readIniFile(inifile, "HandleOCLCMARC");
    }/* readIniFile */
}/* end class HandleOCLCMARC */
