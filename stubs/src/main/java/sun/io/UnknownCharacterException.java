/*
 * Stand-in for sun.io.UnknownCharacterException, which the JDK no longer has (it went with the sun.io converters in
 * Java 8): thrown by ByteToCharConverter/CharToByteConverter for input that the encoding has no mapping for.
 */
package sun.io;

import java.io.CharConversionException;

public class UnknownCharacterException extends CharConversionException {

    public UnknownCharacterException() {
    }

    public UnknownCharacterException(String msg) {
        super(msg);
    }
}
