package ORG.fenrotra.LocalCharConverter;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

/**
 * Class LocalCharConverter<p>
 * This abstract class is the base of the character to byte converters
 * for local character sets.  It adds two features to the conversion:
 * substitution and buffer growth.<p>
 */
public abstract
class LocalCharConverter {

    /**
     * If <code>true</code>, substitute bytes for bad char input.
     */
    protected boolean subMode = false;

    /**
     * Substitution bytes. Default is ASCII '?'.
     */
    protected byte[] subBytes = {(byte)63};
    /**
     * Suffix bytes, set only by setSubstitutionBytes when its argument contains the '%','x'
     * separator. Null until then.
     */
    protected byte[] subBytes2 = null;

    protected int byteOff;
    protected int charOff;
    /**
     * Stored here only through setIgnoreRecoverableErrors; the default is false.
     */
    protected boolean ignoreRecoverableErrors = false;
    
    /**
     * Name of the encoding this instance handles.
     */
    protected String encName;

    /**
     * Convert characters to bytes.  The conversion parameters
     * are specified as in <code>java.lang.System.arraycopy</code>
     * parameters.<p>
     *
     * If an exception is thrown, the number of characters consumed
     * and bytes produced to that point can be obtained from the
     * <code>nextCharIndex</code> and <code>nextByteIndex</code> methods.
     * If substitution mode is on, these methods will return the values
     * corresponding to the end of the substitution.<p>
     *
     * @return The number of characters consumed.
     *
     * @exception MalformedInputException If substitution is off.
     * @exception UnknownCharacterException If substitution is off.
     * @exception ConversionBufferFullException If substitution is off.
     */
    public abstract int convert(char[] buf, int charOff, int chSz,
			 byte[] buf2, int buf2Off, int buf2Sz)
	throws MalformedInputException, UnknownCharacterException,
        ConversionBufferFullException;

    /**
     * Convert all the data in the given character array. The conversion is
     * reset before any bytes are converted, and substitution mode is on
     * during the conversion.
     * This is equivalent to calling
     * <code>convertAll(inBuf,new byte[inBuf.length*2])</code>.
     * 
     * @param inBuf this array of data is converted until no more data
     * remains in it; this array is unchanged by this method.
     * 
     * @return an array with the same size as the number of bytes produced
     * by the conversion; note that this is not the same size as the original
     * array.
     * 
     * @throws RuntimeException if an internal error occurs that cannot be
     * avoided.
     */
    public byte[] convertAll(char[] inBuf) {
        // Start with two bytes per input char, e.g. 10 chars give a 20-byte buffer.
        // convertAll(inBuf, outBuf) doubles it if that is too small. An empty input gives an empty
        // result.
        byte[] outBuf = new byte[inBuf.length*2];
        return convertAll(inBuf,outBuf);
    }
    /**
     * Convert all the data in the given character array. The conversion is
     * reset before any bytes are converted.
     * 
     * @param inBuf this array of data is converted until all the data is
     * consumed; this array is unchanged by this method.
     * @param outBuf used to store the resulting bytes; if this array is too
     * small, a larger array is allocated and convertAll(inBuf,newBuf) is
     * called recursively.
     * 
     * @return a new array with the same size as the number of bytes produced
     * by the conversion.
     * 
     * @throws RuntimeException if an internal error occurs that cannot be
     * avoided.
     */
    public byte[] convertAll(char[] inBuf, byte[] outBuf) {
        // Reset comes first so that the converter state and nextByteIndex() reflect only this
        // conversion. Each recursive retry also relies on this to start over.
        reset();

// save the following state information: substitution mode

        boolean saveSubMode = subMode;
        int inBufLen = inBuf.length;
        int inStart = 0;
        int outBufLen = outBuf.length;
        int outStart = 0;

// force substitution mode in order to convert any input possible

        subMode = true;
        // Each pass resumes at inStart. The loop ends only once convert has consumed every char.
        while (inStart<inBufLen) {
            try {
                int nchars = convert(inBuf,inStart,inBufLen,outBuf,outStart
                    ,outBufLen);
                inStart += nchars;
            } catch (ConversionBufferFullException bfx) {
                // A full buffer restarts the whole conversion with twice the space, e.g. 20 bytes
                // become 40. subMode is restored first so the recursive call saves, and later
                // restores, the caller's setting rather than the forced true.
                byte[] newBuf = new byte[Math.max(outBufLen*2,getMaxBytesPerChar())];
                subMode = saveSubMode;
        	return convertAll(inBuf,newBuf);
            } catch (UnknownCharacterException unchx) {
        	// With substitution forced on, an unknown char is not expected here. If one arrives it
        	// becomes an unchecked exception carrying the class name and message, without the
        	// original as cause.
        	throw new RuntimeException(unchx.getClass().getName()+": "
        	    +unchx.getMessage());
            } catch (MalformedInputException micx) {

// If the input is malformed, continue after the bad input and grow the
// output array by the worst case size of the remaining input.

                inStart = nextCharIndex();
                // Resume after the bad input at the indices the converter reports. Bytes already
                // written stay in place.
                outStart = nextByteIndex();

                // The worst case for what is left is the remaining chars times
                // getMaxBytesPerChar(). For example, with 100 chars, bad input ending at 60 and 3
                // bytes max, 40*3 = 120 bytes are added to the buffer length.
                int nvalidBytes = inBufLen-inStart;
                int lastChunkWorstCaseSize = nvalidBytes*getMaxBytesPerChar();
                outBufLen += lastChunkWorstCaseSize;
                byte[] newBuf = new byte[outBufLen];

                // Only the bytes produced so far need to move to the larger array.
                System.arraycopy(outBuf,0,newBuf,0,outStart);
                outBuf = newBuf;
            }
        }

// reset substitution mode to its prior value

        subMode = saveSubMode;

        // The converter's own byte index gives the final length. The result is trimmed to it and
        // is always a newly allocated array.
        outStart = nextByteIndex();
        byte[] newBuf = new byte[outStart];
        System.arraycopy(outBuf,0,newBuf,0,outStart);
        return newBuf;
    }

    private static String getClassName(String encName) {
        // A name without a dot gets the package and "CharToByte" prefix, e.g. "USM94" becomes
        // "ORG.fenrotra.LocalCharConverter.CharToByteUSM94". A dotted name is taken as a full class
        // name.
        int idx = encName.indexOf('.');
        if (idx<0)
            return "ORG.fenrotra.LocalCharConverter.CharToByte"+encName;
        else
            return encName;
    }

    /**
     * Obtain the <code>LocalCharConverter</code> object that converts
     * to the encoding specified by the registered name.<p>
     *
     * The <code>encName</code> is used as the class name suffix
     * for the inheriting class.  For example, if the encoding name
     * is "USM94" then the inheriting class name is
     * "<code>CharToByteUSM94</code>". If the encoding name contains a
     * dot "<code>.</code>" then it is used without modification.
     *
     * @exception UnsupportedEncodingException If the inheriting class
     *     cannot be found or instantiated.
     */
    public static LocalCharConverter getConverter(String encName)
	throws UnsupportedEncodingException
    {
	String name = getClassName(encName);
        Class c;
	try {
            // Each failure prints a line to standard output. It is then reported as
            // UnsupportedEncodingException carrying the resolved class name, not the encoding
            // name.
            c = Class.forName(name);
	} catch (ClassNotFoundException x1) {
            System.out.println("ClassNotFound: "+name);
            throw new UnsupportedEncodingException(name);
	}
	LocalCharConverter lcc;
        try {
	    // Needs a public no-argument constructor. A class that is not a LocalCharConverter fails
	    // the cast with ClassCastException, which passes through unchanged.
	    lcc = (LocalCharConverter)c.newInstance();
        } catch (InstantiationException x2) {
            System.out.println("Instantiation: "+name);
            x2.printStackTrace();
            throw new UnsupportedEncodingException(name);
        } catch (IllegalAccessException x3) {
            System.out.println("IllegalAccess: "+name);
            throw new UnsupportedEncodingException(name);
        }
        // Keeps the name as passed in, not the resolved class name; getEncoding() returns it.
        lcc.encName = encName;
        return lcc;
    }

    /**
     * Obtain the default <code>LocalCharConverter</code> object.
     * In the current implementation, the default is USM94.
     */
    public static LocalCharConverter getDefault()
    throws UnsupportedEncodingException {
        return getConverter("USM94");
    }

    /**
     * Return the encoding name used to create this <code>LocalCharConverter</code>
     * object.
     */
    public String getEncoding() {
        return encName;
    }

    /**
     * Reset the converter. Initialize it for another <code>convert</code>
     * operation.
     */
    public abstract void reset();

    /**
     * Return the index of the next character to be converted.  If
     * a converter operation was successful, this method will return
     * the same value as the sum of <code>charOff</code> and the
     * return value of the convert method.  Otherwise, it will return
     * the index of the bad character.
     */
    public abstract int nextCharIndex();

    /**
     * Return the index of the next byte to be written.
     */
    public abstract int nextByteIndex();

    /**
     * Return <code>true</code> if the converter can convert this
     * character; otherwise, return <code>false</code>.
     */
    public abstract boolean canConvert(char c);

    public abstract int convert(char[] buf, int charOff, int chSz,
			 byte[] buf2, int buf2Off)
	throws CharConversionException;

    /**
     * Return the maximum number of bytes that any one character can
     * produce.
     */
    public abstract int getMaxBytesPerChar();

    public abstract int getBadInputLength();

    public abstract String toString();

    public abstract String getCharacterEncoding();

    /**
     * Set whether recoverable errors are ignored.
     *
     * @param val <code>true</code> to ignore recoverable errors.
     */
    public void setIgnoreRecoverableErrors(boolean val) {
        ignoreRecoverableErrors = val;
    }

    /**
     * Specify the bytes to be used in substitution mode.
     * The length can be up to <code>getMaxBytesPerChar()</code>, but
     * must not exceed that value or <code>IllegalArgumentException</code>
     * will be thrown.
     *
     * @param val the substitution bytes can be up to the value returned
     * by <code>getMaxBytesPerChar()</code> in length and can either be one
     * sequence, or a prefix and suffix sequence.  A prefix and suffix
     * sequence must be separated by the two bytes: '%','x'.
     * @exception IllegalArgumentException If the length of the byte sequence
     * is greater than the value returned by <code>getMaxBytesPerChar()</code>.
     *
     * @see LocalCharConverter#setSubstitutionMode
     */
    public void setSubstitutionBytes(byte[] val)
    throws java.lang.IllegalArgumentException {
        // The limit counts the whole array, so the two separator bytes of a prefix/suffix form
        // count toward it.
        if (val.length>getMaxBytesPerChar())
            throw new IllegalArgumentException("length>"+getMaxBytesPerChar());
        int i;
        // Stops at the first '%' directly followed by 'x'. If there is none, i ends at val.length
        // and every byte becomes the prefix.
        for (i=0;i<val.length;i++) {
            if (val[i]=='%' && i+1<val.length && val[i+1]=='x')
                break;
        }
        // The prefix is every byte before the separator. It is empty when val starts with '%','x'.
        subBytes = new byte[i];
        System.arraycopy(val,0,subBytes,0,i);
        // The suffix is every byte after the two separator bytes, e.g. {'[','%','x',']'} gives
        // prefix "[" and suffix "]". Without a separator, subBytes2 keeps its previous value.
        if (i<val.length) {
            subBytes2 = new byte[val.length-(i+2)];
            System.arraycopy(val,i+2,subBytes2,0,val.length-(i+2));
        }
    }

    /**
     * Enable or disable substitution mode.
     * The default is <code>false</code>.  When <code>true</code>,
     * a byte sequence is substituted for characters that are
     * unknown to the converter.  Otherwise, exceptions are thrown.
     *
     * @param val <code>true</code> to enable substitution mode.
     */
    public void setSubstitutionMode(boolean val) {
        // Only the mode changes; the substitution bytes stay as set.
        this.subMode = val;
    }

}
