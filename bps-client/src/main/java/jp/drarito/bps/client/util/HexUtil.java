/*
 * Converts between byte arrays and lowercase hexadecimal text, two digits per byte, high nibble
 * first.
 */
package jp.drarito.bps.client.util;

public final class HexUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private HexUtil() {
	}

	/**
	 * バイト配列を小文字の16進数文字列にする。
	 */
	public static String asHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift drops the sign bits that a negative byte extends, so (byte)
			// 0xAB, which is -85, shifts to -6 and masks to 10, giving 'a' rather than a negative
			// index.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 16進数文字列をバイト配列にする。
	 * 
	 * @throws NumberFormatException
	 *             16進数でない文字を含む場合、または桁数が奇数の場合
	 */
	public static byte[] asByteArray(String hex) {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("Odd number of hex digits: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts either case and returns -1 for any non-hex character, which
			// the check below turns into the exception.
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("Not a hex string.");
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
