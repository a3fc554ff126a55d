/*
 * Stand-in for sun.io.ByteToCharConverter, which the JDK no longer has (removed in Java 8):
 * decodes bytes with the java.nio.charset decoder of the named charset ("UTF8", "GB2312", ...).
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class ByteToCharConverter {

    private final CharsetDecoder decoder;

    /** The bytes of a character cut off at the end of the last input; they start the next one. */
    private byte[] left = new byte[0];

    private ByteToCharConverter(Charset charset) {
        decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    public static ByteToCharConverter getConverter(String encoding)
        throws UnsupportedEncodingException {
        try {
            return new ByteToCharConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public static ByteToCharConverter getDefault() {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    /**
     * Decodes input[inStart..inEnd) into output[outStart..outEnd) and returns the number of chars
     * written.
     */
    public int convert(byte[] input, int inStart, int inEnd, char[] output, int outStart,
        int outEnd)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        ByteBuffer in = ByteBuffer.allocate(left.length + inEnd - inStart);
        in.put(left).put(input, inStart, inEnd - inStart).flip();
        CharBuffer out = CharBuffer.wrap(output, outStart, outEnd - outStart);
        check(decoder.decode(in, out, false));
        left = new byte[in.remaining()];
        in.get(left);
        return out.position() - outStart;
    }

    /**
     * Writes what the bytes held back from the last convert give, and resets the converter.
     */
    public int flush(char[] output, int outStart, int outEnd)
        throws MalformedInputException, ConversionBufferFullException {
        CharBuffer out = CharBuffer.wrap(output, outStart, outEnd - outStart);
        try {
            check(decoder.decode(ByteBuffer.wrap(left), out, true));
            check(decoder.flush(out));
        } catch (UnknownCharacterException e) {
            throw new MalformedInputException(e.getMessage());
        }
        reset();
        return out.position() - outStart;
    }

    public void reset() {
        decoder.reset();
        left = new byte[0];
    }

    static void check(CoderResult result)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        if (result.isMalformed()) {
            throw new MalformedInputException(result.toString());
        }
        if (result.isUnmappable()) {
            throw new UnknownCharacterException(result.toString());
        }
        if (result.isOverflow()) {
            throw new ConversionBufferFullException();
        }
    }
}
