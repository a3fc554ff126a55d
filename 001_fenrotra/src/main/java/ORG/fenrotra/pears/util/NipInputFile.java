package ORG.fenrotra.pears.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a NIP file, the input of Bosc -i. The format, written by write() below, is one entry per
 * NIP, in the order the file is to be applied:
 * <pre>
 *   byte   type ('i' insert, 'r' remove)
 *   int    indexID
 *   int    recordID
 *   int    transID
 *   UTF    term          (DataOutput.writeUTF)
 *   int    data length   (0 for no data)
 *   byte[] data
 * </pre>
 * All ints are big-endian (DataOutput). The file ends after the last entry.
 */
public class NipInputFile {
	DataInputStream in;
	Pool pointerPool;

	public NipInputFile(String fileName, Pool pointerPool) throws IOException {
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		this.pointerPool = pointerPool;
	}

	/**
	 * @return the next NIP, or null at the end of the file (the file is then closed)
	 */
	public Nip read() throws IOException {
		int type = in.read();
		if (type == -1) {
			in.close();
			return null;
		}
		int indexID = in.readInt();
		int recordID = in.readInt();
		int transID = in.readInt();
		String term = in.readUTF();
		int len = in.readInt();
		Pointer data = null;
		if (len > 0) {
			byte[] b = new byte[len];
			in.readFully(b);
			data = (Pointer) pointerPool.retrieve();
			data.reset(b);
		}
		return new Nip(term, indexID, recordID, transID, data, (char) type);
	}

	/**
	 * Writes one NIP in the format read above.
	 */
	public static void write(DataOutputStream out, Nip nip) throws IOException {
		out.writeByte(nip.type);
		out.writeInt(nip.indexID);
		out.writeInt(nip.recordID);
		out.writeInt(nip.transID);
		out.writeUTF(nip.term);
		if (nip.data == null) {
			out.writeInt(0);
		} else {
			out.writeInt(nip.data.length);
			out.write(nip.data.data, nip.data.offset, nip.data.length);
		}
	}
}
