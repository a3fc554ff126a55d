/*
 * Command-line driver that loads an index routine by the class name in the routine key of an ini
 * file's Index section, builds the node layout its Init expects, then runs Index on each line of
 * an input file and prints the index names produced for that line. Parameters go from
 * getParameters into a BER table under the fourth root child before Init is called.
 */
package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.IndexRoutine;
import ORG.fenrotra.util.IniFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class IndexRoutines
{
public IndexRoutines() {
	super();
}
/**
 * Creates the named class through its no-argument constructor; the cast throws ClassCastException
 * if the class is not an IndexRoutine.
 */
public static IndexRoutine getIndexRoutine(String className) 
	throws ClassNotFoundException, 
		IllegalAccessException, 
		InstantiationException {
	IndexRoutine ir = null;
	ir = (IndexRoutine) Class.forName(className).newInstance();
	return ir;
}
public static void main(String[] args) 
{

	DataDir dataDir = null;
	DataDir rootNode = new DataDir(0,0);
	DataDir inputNode = new DataDir(0,0);
	Hashtable indexNames = new Hashtable();
	IniFile ini = null;		
	int      action[]    = { 1 }; 
	String _inputFile = null;
	String usage = "usage: java IndexRoutines -i<inputFileName>" + 
			" -d<dbdesc>";


	for (int i =0; i<args.length; i++)
	{
		System.out.println("\t" + args[i]);
		// The option value follows the letter directly, as in -iwords.txt; a bare '-' switches on
		// a space and reaches the usage default.
		if (args[i].charAt(0) == '-')
		{
			switch (args[i].length() > 1 ? args[i].charAt(1) : ' ')
			{
			case 'i':
							// Get the name of the input file
				_inputFile = args[i].substring(2);
				break;
			case 'd':
				String iniFileName = args[i].substring(2);
				try
				{
					ini = new IniFile(iniFileName);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					System.exit(16);
				}
				break;						
			default:
				System.out.println(usage);
				System.exit(16);

			}
						
		}
		else
		{
			System.out.println(usage);
			System.exit(16);
		}
			
	}
	if (ini == null || _inputFile == null )
	{
		System.out.println(usage);
		System.exit(16);
	}

	// Children 0 to 3 must be added in this order: Init receives the first and steps three
	// siblings forward to reach the parameter node.
	dataDir = rootNode.add(0,0);   // passed to the routine's Init
	rootNode.add(1,0);
	rootNode.add(2,0);
	DataDir indexRoutine = rootNode.add(3,0);    // routine parameters
		
	String routineName = null;

	routineName = ini.getValue("Index","routine");

	try
	{

		BufferedReader input = new BufferedReader(new InputStreamReader
								  (new FileInputStream(_inputFile)));


		IndexRoutine indexRoutineObject = 
			getIndexRoutine(routineName);
		
		Hashtable ht = 
			indexRoutineObject.getParameters(ini,ini.getSection("Index"));
		indexRoutine.add((new BerHashtable(ht)).getDataDir());

		indexRoutineObject.Init(dataDir,null,action,null);

		String next_word = null;
		DataDir next_record = inputNode.add(0,0,"");

		// Each line replaces the previous record node, so inputNode holds one record at a time;
		// indexNames is cleared after printing so results do not build up across lines.
		while ((next_word = input.readLine()) != null)
		{
			next_record.delete();
			next_record = inputNode.add(0,0,next_word);
			indexRoutineObject.Index(next_record,indexNames,null);
			System.out.println(indexNames);
			indexNames.clear();
		}

	}

	catch (Exception e)
	{
		e.printStackTrace();
		System.exit(16);
	}

	
}
}
