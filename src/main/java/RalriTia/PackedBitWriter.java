package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class provides minimal support for writing an array of non-packed bit data to a
 * packed format. It is NOT a generic implementation.
 */
class PackedBitWriter
{
    /**
     * Write an integer using the Variable Length Quantity (VLQ) encoding.
     *
     * @param stream the output stream
     * @param val the value to write
     */
    private static void writeVarInt(OutputStream stream, int val) throws IOException
    {
        // Get number of 7-bit units, and always output at least a single byte
        int n;
        // Picks the number of 7-bit units from the highest set bit. For example, 300 (0x12C) has
        // bits in 0x3f80, so it takes 2 bytes: 0x82, 0x2C. Any negative value takes 5 bytes.
        if ((val & 0xf0000000) != 0) n = 5;
        else if ((val & 0xfe00000) != 0) n = 4;
        else if ((val & 0x1fc000) != 0) n = 3;
        else if ((val & 0x3f80) != 0) n = 2;
        else n = 1;

        // Write out each 7-bit unit. All but the last have the high bit set.
        switch (n)
        {
            // The cases fall through, so n units are written with the most significant first.
            // After >>> 28 at most 4 bits remain, so that unit needs no mask.
            case 5: stream.write(0x80 | ((val >>> 28)));
            case 4: stream.write(0x80 | ((val >>> 21) & 0x7f));
            case 3: stream.write(0x80 | ((val >>> 14) & 0x7f));
            case 2: stream.write(0x80 | ((val >>> 7) & 0x7f));
            case 1: stream.write(val & 0x7f);
        }
    }

    /**
     * Convert a bit array into a packed format and write the results to the specified stream.
     *
     * @param stream - output stream
     * @param dataRows - array of bits - only the lowest bit of each byte is used.
     * @param rowLen - the length of each row
     * @throws IOException
     */
    static void writeBitRows(OutputStream stream, byte[] dataRows, int rowLen) throws IOException
    {
        // Write a two byte header, then the width and the number of complete rows.
        stream.write(0);
        stream.write(0);
        writeVarInt(stream, rowLen);
        // A zero row length gives zero rows instead of dividing by zero. Trailing bytes that do
        // not fill a whole row are not written.
        int nRows = (rowLen == 0) ? 0 : (dataRows.length / rowLen);
        writeVarInt(stream, nRows);

        // Write out each scan line. Each scan line is padded with 0 bits to byte align.
        for (int row = 0; row < nRows; ++row)
        {
            int b = 0;
            int bCount = 0;

            for (int col = row * rowLen; col < row * rowLen + rowLen; ++col)
            {
                // Bits fill from the low end and shift toward the top. write() keeps only the low
                // 8 bits, so the sign added by the byte cast does not reach the output.
                b = (byte)((b << 1) | (dataRows[col] & 1));
                if (++bCount >= 8)
                {
                    stream.write(b);
                    b = 0;
                    bCount = 0;
                }
            }

            // Flush any remaining bits
            if (bCount > 0)
            {
                // Left-aligns the leftover bits. For example, 3 bits 101 are written as 10100000.
                stream.write(((byte)(b << (8 - bCount))));
            }
        }
    }
}
