package uk.ac.taltevik;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class ImportTool {

	private static DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
	
	public ImportTool() {
		super();
	}

	/**
     * @param timeInMillis the duration in milliseconds
     * @return the duration as hours, minutes and seconds
     */
	public static String calcHMS(long timeInMillis) {
		long timeInSeconds = timeInMillis / 1000;
		long hours, minutes, seconds;
		hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		seconds = timeInSeconds;
		return hours + " hour(s) " + minutes + " minute(s) " + seconds
				+ " second(s)";
	}

    
    /**
     * Rejoins values that a comma split has broken inside double-quoted fields, writing the tokens
     * into the array in order. The line a,"b,c" gives the tokens a and "b, c", because ", " is put
     * back between the parts. The array must be large enough, and slots past the last token
     * written keep their earlier contents.
     */
    public static void valuesToTokens(List list, String[] tokens) {
        String newValue = "";
        int count = 0;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            String value = (String) iter.next();
            if (newValue.length() > 0) {
	            newValue += ", "+value;
	            if (value.lastIndexOf("\"") == value.length()-1) {
	                //last character so this is the end of a value
	            	newValue = tidyString(newValue);
	            	tokens[count++] = newValue;
	            	newValue = "";
	            }                   
            } else if (value.indexOf("\"") > -1) {
	            //there is a double quote that means this is a quoted value that may contain the separator
	            if (value.lastIndexOf("\"") == value.length()-1) {
	                //last character so this is the end of a value
	            	value = ImportTool.tidyString(value);
	            	tokens[count++] = value;
	            	newValue = "";
	            } else {
		            newValue = value;
	            }
            } else if (newValue.length() == 0) {
	            //new token so add to the token array
	        	tokens[count++] = value;
	            newValue = "";
            } else {
	            tokens[count++] = newValue;
	            newValue = "";
            }
        }
        if (newValue.length() > 0) {
            tokens[count++] = tidyString(newValue);
        }
    }
    
    /**
     * Removes every double quote, including embedded ones, and then trims the value.
     */
    private static String tidyString(String value) {
        return value.replaceAll("\"", "").trim();
        
    }

}
