package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;

/**
 * Reads institution holdings (IHB) records: BER records whose first field holds the OCLC number
 * in decimal, followed by the holdings. HandleMergeMARCandIHB adds them to the MARC records with
 * that number. The ini section is [HandleIHB] (the keys of HandleBER).
 */
public class HandleIHB extends HandleBER {
	public HandleIHB() {
		handlerName = "HandleIHB";
	}

	protected void readIniFile(IniFile inifile)
		throws IllegalParameterException, IOException, MissingParameterException {
		readIniFile(inifile, "HandleIHB");
	}
}
