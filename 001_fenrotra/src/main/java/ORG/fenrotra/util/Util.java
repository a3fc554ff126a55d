package ORG.fenrotra.util;

/**
 * Small static helpers shared by the record handlers, the converters and pears.
 */
public
class Util
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * A readable dump of a whole byte array: see byteArrayToString(byte[],int,int).
     */
    public static String byteArrayToString(byte[] data) {
	return byteArrayToString(data, 0, data.length);
    }

    /**
     * A readable dump of len bytes of data from off: lines of up to 16 bytes, each giving the
     * offset, the bytes in hex and the bytes as text ('.' for a byte that is not printable
     * ASCII). A range past the end of the array is cut at the end.
     */
    public static String byteArrayToString(byte[] data, int off, int len) {
	int end = Math.min(data.length, off + len);
	StringBuffer sb = new StringBuffer();
	for (int line = off; line < end; line += 16) {
	    if (line > off)
		sb.append('\n');
	    String pos = Integer.toString(line - off);
	    for (int i = pos.length(); i < 6; i++)
		sb.append(' ');
	    sb.append(pos).append(": ");
	    for (int i = line; i < line + 16; i++) {
		if (i < end) {
		    int b = data[i] & 0xFF;
		    sb.append(HEX[b >> 4]).append(HEX[b & 0xF]).append(' ');
		}
		else
		    sb.append("   ");
	    }
	    sb.append(' ');
	    for (int i = line; i < line + 16 && i < end; i++) {
		int b = data[i] & 0xFF;
		sb.append(b >= 0x20 && b < 0x7F ? (char)b : '.');
	    }
	}
	return sb.toString();
    }

    /**
     * The UTF-8 encoding of s.
     */
    public static byte[] getUTF8Bytes(String s) {
	try {
	    return s.getBytes("UTF8");
	}
	catch (java.io.UnsupportedEncodingException e) {
	    throw new IllegalStateException(e.toString());
	}
    }

    /**
     * The current call stack as text, one frame a line, starting with the caller of stackTrace.
     */
    public static String stackTrace() {
	StackTraceElement[] frames = new Throwable().getStackTrace();
	StringBuffer sb = new StringBuffer();
	for (int i = 1; i < frames.length; i++)
	    sb.append("\tat ").append(frames[i]).append('\n');
	return sb.toString();
    }
}
