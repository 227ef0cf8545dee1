import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A GIF file read up to its trailer. The frames are kept as the bytes they were read as, so
 * nothing is decoded.
 */
public class GifFile {
	/** Width and height of the logical screen. */
	public int width, height;
	
	/** Packed byte of the logical screen descriptor. */
	public int packed;
	
	/** Loop count of the NETSCAPE2.0 extension: 0 loops forever, -1 when the file has none. */
	public int loopCount = -1;
	
	/** Header, logical screen descriptor and global colour table. */
	private byte[] head;
	
	/** Each frame's bytes: its graphic control extension, image descriptor, local colour table and data. */
	private Vector frames = new Vector();
	
	/**
	 * Reads a whole GIF file.
	 * @param in The file's bytes.
	 * @throws IOException If it is not a GIF or is cut short.
	 */
	public GifFile(DataInputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] h = copy(in, buf, 13);
		if (h[0] != 'G' || h[1] != 'I' || h[2] != 'F')
			throw new IOException("GIF emas");
		width = (h[6] & 0xFF) | (h[7] & 0xFF) << 8;
		height = (h[8] & 0xFF) | (h[9] & 0xFF) << 8;
		packed = h[10] & 0xFF;
		copy(in, buf, 3 * ColorTable.colors(packed));
		head = buf.toByteArray();
		buf.reset();
		for (int t; (t = in.readUnsignedByte()) != 0x3B; ) {
			if (t == 0x2C) {
				buf.write(t);
				byte[] d = copy(in, buf, 9);
				copy(in, buf, 3 * ColorTable.colors(d[8]) + 1);
				blocks(in, buf);
				frames.addElement(buf.toByteArray());
				buf.reset();
			} else if (t == 0x21) {
				ByteArrayOutputStream ext = new ByteArrayOutputStream();
				ext.write(t);
				int label = in.readUnsignedByte();
				ext.write(label);
				blocks(in, ext);
				byte[] x = ext.toByteArray();
				// Only the graphic control extension belongs to the frame after it.
				if (label == 0xF9)
					buf.write(x, 0, x.length);
				else if (label == 0xFF && x.length >= 19 && x[2] == 11 && x[15] == 1
						&& new String(x, 3, 11).equals("NETSCAPE2.0"))
					loopCount = (x[16] & 0xFF) | (x[17] & 0xFF) << 8;
			} else {
				throw new IOException("GIF bloki noto'g'ri");
			}
		}
	}
	
	/**
	 * Makes a GIF with the screen and global colour table of another and one of its frames.
	 * @param gif The GIF the frame is taken from.
	 * @param i The frame's index.
	 */
	public GifFile(GifFile gif, int i) {
		width = gif.width;
		height = gif.height;
		packed = gif.packed;
		head = gif.head;
		frames.addElement(gif.frames.elementAt(i));
	}
	
	/** @return The number of frames. */
	public int frameCount() {
		return frames.size();
	}
	
	/**
	 * Writes the GIF: header, screen, global colour table, frames and trailer.
	 * @param out Where it is written.
	 */
	public void write(OutputStream out) throws IOException {
		out.write(head);
		for (int i = 0; i < frames.size(); i++)
			out.write((byte[]) frames.elementAt(i));
		out.write(0x3B);
	}
	
	/** Reads n bytes and copies them to out. */
	private static byte[] copy(DataInputStream in, ByteArrayOutputStream out, int n) throws IOException {
		byte[] x = new byte[n];
		in.readFully(x);
		out.write(x, 0, n);
		return x;
	}
	
	/** Copies data sub-blocks up to and with their terminator. */
	private static void blocks(DataInputStream in, ByteArrayOutputStream out) throws IOException {
		for (int n; (n = in.readUnsignedByte()) != 0; ) {
			out.write(n);
			copy(in, out, n);
		}
		out.write(0);
	}
}
