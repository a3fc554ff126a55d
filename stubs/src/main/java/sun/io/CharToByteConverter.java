/*
 * Stand-in for sun.io.CharToByteConverter, which the JDK no longer has (removed in Java 8):
 * encodes chars with the java.nio.charset encoder of the named charset ("UTF8", "GB2312", ...).
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class CharToByteConverter {

    private final CharsetEncoder encoder;

    /** A high surrogate at the end of the last input; it starts the next one. */
    private char[] left = new char[0];

    private CharToByteConverter(Charset charset) {
        encoder = charset.newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    public static CharToByteConverter getConverter(String encoding)
        throws UnsupportedEncodingException {
        try {
            return new CharToByteConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    /**
     * Encodes input[inStart..inEnd) into output[outStart..outEnd) and returns the number of bytes
     * written.
     */
    public int convert(char[] input, int inStart, int inEnd, byte[] output, int outStart,
        int outEnd)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        CharBuffer in = CharBuffer.allocate(left.length + inEnd - inStart);
        in.put(left).put(input, inStart, inEnd - inStart).flip();
        ByteBuffer out = ByteBuffer.wrap(output, outStart, outEnd - outStart);
        ByteToCharConverter.check(encoder.encode(in, out, false));
        left = new char[in.remaining()];
        in.get(left);
        return out.position() - outStart;
    }

    /**
     * Writes what the chars held back from the last convert give, and resets the converter.
     */
    public int flush(byte[] output, int outStart, int outEnd)
        throws MalformedInputException, ConversionBufferFullException {
        ByteBuffer out = ByteBuffer.wrap(output, outStart, outEnd - outStart);
        try {
            ByteToCharConverter.check(encoder.encode(CharBuffer.wrap(left), out, true));
            ByteToCharConverter.check(encoder.flush(out));
        } catch (UnknownCharacterException e) {
            throw new MalformedInputException(e.getMessage());
        }
        reset();
        return out.position() - outStart;
    }

    public void reset() {
        encoder.reset();
        left = new char[0];
    }

    public int getMaxBytesPerChar() {
        return (int) Math.ceil(encoder.maxBytesPerChar());
    }
}
