package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class exports an image in BMP format. This provides a minimal implementation
 * for the BMP file format.
 */
class BmpWriter
{
    private OutputStream out;

    /**
     * Create a BmpWriter on a given OutputStream.
     *
     * @param stream the OutputStream that receives the BMP image.
     */
    BmpWriter(OutputStream stream)
    {
        out = stream;
    }

    // BITMAPFILEHEADER
    private void writeFileHeader(int w, int h, int numCol) throws IOException
    {
        // Bitmap data offset
        int offset = 54 + numCol * 4;

        // Size of image
        int width = ((numCol == 0) ? (w * 3) : w);
        // BMP rows are padded to 4 bytes. A 5-pixel 24-bit row is 15 bytes, padded to 16.
        int stride = ((width + 3) / 4) * 4;
        // The total covers the 54 header bytes, 4 bytes per palette entry, and all padded rows.
        int size = offset + stride * h;

        // Written little-endian, this gives the "BM" signature.
        writeInt16(0x4d42); // bfType
        writeInt32(size); // bfSize
        writeInt32(0); // bfReserved1 + bfReserved2
        writeInt32(offset); // bfOffBits
    }

    // BITMAPINFOHEADER
    private void writeInfoHeader(int w, int h, int numCol) throws IOException
    {
        // Size of image
        int bpp = (numCol == 0) ? 24 : 8;
        int width = ((numCol == 0) ? (w * 3) : w);
        int stride = ((width + 3) / 4) * 4;
        int size = stride * h;

        writeInt32(40); // biSize
        writeInt32(w); // biWidth
        // A positive height means rows are stored bottom up, which is why both writers emit rows
        // in reverse order.
        writeInt32(h); // biHeight
        writeInt16(1); // biPlanes
        writeInt16(bpp); // biBitCount
        writeInt32(0); // biCompression
        writeInt32(size); // biSizeImage
        writeInt32(0); // biXPelsPerMeter
        writeInt32(0); // biYPelsPerMeter
        writeInt32(numCol); // biClrUsed
        writeInt32(numCol); // biClrImportant
    }

    // Writes the given number of bytes to the output stream.
    private void writeBytes(byte[] bytes, int startPos, int len) throws IOException
    {
        out.write(bytes, startPos, len);
    }

    // Write a 32-bit signed little-endian value to the output stream.
    private void writeInt32(int val) throws IOException
    {
        // write() keeps only the low 8 bits, so each shift emits the next byte, least significant
        // first.
        out.write(val);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    // Write a 16-bit signed little-endian value to the output stream.
    private void writeInt16(int val) throws IOException
    {
        out.write(val);
        out.write(val >> 8);
    }

    /**
     * Output a BMP image using indexed (ie. 256 color) palette format.
     *
     * @param palette - The palette for the indexed image
     * @param paletteSize - Size of the palette
     * @param data - The data for the indexed image
     * @param dataWidth - The width of the indexed image
     */
    void writeIndexedBmp(int[] palette, int paletteSize, byte[] data, int dataWidth)
        throws IOException
    {
        // A zero width gives no rows. Bytes that do not fill a whole row are not written.
        int h = (dataWidth == 0) ? 0 : (data.length / dataWidth);
        writeFileHeader(dataWidth, h, paletteSize);
        writeInfoHeader(dataWidth, h, paletteSize);

        // Write palette
        for (int i = 0; i < paletteSize; ++i)
            writeInt32(palette[i]);

        // Write bottom up
        int stride = ((dataWidth + 3) / 4) * 4;
        // Zero bytes used to pad each row to the stride.
        byte[] paddings = new byte[4];
        for (int y = h - 1; y >= 0; --y)
        {
            writeBytes(data, y * dataWidth, dataWidth);
            if (stride > dataWidth)
                writeBytes(paddings, 0, stride - dataWidth);
        }
    }

    /**
     * Output a BMP image using RGB (ie. 24-bit color) format.
     *
     * @param data - The data as a series of RGB 32-bit integers. Each integer represents
     * a pixel (alpha is ignored).
     */
    void writeBmp24(int[] data, int dataWidth) throws IOException
    {
        // Nothing is written, not even a header, for null data or zero width.
        if ((data == null) || (dataWidth == 0))
            return;

        int h = data.length / dataWidth;
        writeFileHeader(dataWidth, h, 0);
        writeInfoHeader(dataWidth, h, 0);

        // String length is rounded up to a multiple of 4 according to BMP requirements
        int stringLength = ((dataWidth * 3 + 3) / 4) * 4;
        byte[] stringBuf = new byte[stringLength];

        // Put the padding (if any) at the end of the string to simplify conversion
        for (int i = dataWidth * 3; i < stringLength; ++i)
            stringBuf[i] = 0;

        // Write the scan lines in reverse order
        for (int y = h - 1; y >= 0; --y)
        {
            // Build the scan line string
            int rgb;
            int strPos = 0;
            int lineStart = y * dataWidth;
            for (int p = lineStart; p < lineStart + dataWidth; ++p)
            {
                rgb = data[p];
                // BMP stores blue, green, red. The alpha byte is dropped.
                stringBuf[strPos++] = ((byte)rgb); // Blue
                stringBuf[strPos++] = ((byte)(rgb >> 8)); // Green
                stringBuf[strPos++] = ((byte)(rgb >> 16)); // Red
            }

            // Send the scan line to the output stream
            writeBytes(stringBuf, 0, stringLength);
        }
    }
}
