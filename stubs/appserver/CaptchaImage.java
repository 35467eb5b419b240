// Part of the replacement for the app's server: draws a captcha code (digits) into a PNG image,
// with a small built-in 3x5 digit font and the JDK's zlib and CRC32.
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class CaptchaImage {
    /** Rows of each digit, 3 bits a row, top row first. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final int SCALE = 4;
    private static final int MARGIN = 6;
    private static final int GAP = 4;

    private CaptchaImage() {
    }

    static byte[] png(String code) {
        int width = MARGIN * 2 + code.length() * 3 * SCALE + (code.length() - 1) * GAP;
        int height = MARGIN * 2 + 5 * SCALE;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                boolean ink = isInk(code, x - MARGIN, y - MARGIN);
                raw.write(ink ? 0x20 : 0xEE);
                raw.write(ink ? 0x30 : 0xEE);
                raw.write(ink ? 0x80 : 0xDD);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isInk(String code, int x, int y) {
        int cell = 3 * SCALE + GAP;
        if (x < 0 || y < 0 || y >= 5 * SCALE || x / cell >= code.length() || x % cell >= 3 * SCALE) {
            return false;
        }
        int[] rows = DIGITS[code.charAt(x / cell) - '0'];
        int column = (x % cell) / SCALE;
        return (rows[y / SCALE] >> (2 - column) & 1) == 1;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
