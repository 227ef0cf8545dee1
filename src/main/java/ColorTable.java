/**
 * Colour table sizes of a GIF.
 */
public final class ColorTable {

	/**
	 * Number of colours of the table that a packed byte of a screen or image descriptor
	 * announces.
	 * @param packed The packed byte.
	 * @return 0 when the colour-table bit (0x80) is clear, else 2 to the power (packed &amp; 7) + 1.
	 */
	public static int colors(int packed) {
		return (packed & 0x80) == 0 ? 0 : 2 << (packed & 7);
	}
}
