/*
 * Stand-in for sun.io.MalformedInputException, which the JDK no longer has (it went with the sun.io converters in
 * Java 8): thrown by ByteToCharConverter/CharToByteConverter for input bytes or chars that are not valid in the encoding.
 */
package sun.io;

import java.io.CharConversionException;

public class MalformedInputException extends CharConversionException {

    public MalformedInputException() {
    }

    public MalformedInputException(String msg) {
        super(msg);
    }
}
