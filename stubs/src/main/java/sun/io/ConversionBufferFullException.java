/*
 * Stand-in for sun.io.ConversionBufferFullException, which the JDK no longer has (it went with the sun.io converters in
 * Java 8): thrown by ByteToCharConverter/CharToByteConverter for an output buffer too small for the result.
 */
package sun.io;

import java.io.CharConversionException;

public class ConversionBufferFullException extends CharConversionException {

    public ConversionBufferFullException() {
    }

    public ConversionBufferFullException(String msg) {
        super(msg);
    }
}
