package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ModelUtils {
    /**
     * 256 colours, built from three channels.
     */
    private static final int PALETTE_SIZE = 256;
    private static final int CHANNEL_COUNT = 3;

    private static final int[] colorPalette;
    static {
        colorPalette = new int[PALETTE_SIZE];
        buildColorPalette();
    }

    /**
     * Spreads the index bits across channels: bits 0, 1 and 2 set the top bit of R, G and B, and
     * each next group of three sets the next lower bit. So 1 gives (128, 0, 0), 3 gives (128, 128,
     * 0), 8 gives (64, 0, 0) and 0 gives black.
     */
    private static void buildColorPalette() {
        int[][] colorMap = new int[PALETTE_SIZE][CHANNEL_COUNT];
        for (int i = 0; i < PALETTE_SIZE; i++) {
            int j = i;
            // Eight rounds can take 24 bits; indices below 256 use only 8, so the later rounds add
            // zeros.
            for (int k = 0; k <= 7; k++) {
                for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
                    colorMap[i][channel] |= ((j >> channel) & 1) << (7 - k);
                }
                j >>= 3;
            }
            colorPalette[i] = Color.rgb(colorMap[i][0], colorMap[i][1], colorMap[i][2]);
        }
    }

    /**
     * Returns the shared array itself; writes to it change the colours for every caller.
     */
    public static int[] getColorPalette() {
        return colorPalette;
    }

    /**
     * Creates a file if it does not exist.
     *
     * @param filePath path of the target file
     */
    public static void createFileIfMissing(String filePath) {
        File file = new File(filePath);
        // Any existing path returns early, even a directory.
        if (file.exists()) { return; }
        // Create parent folders
        String dir = filePath.substring(0, filePath.lastIndexOf("/"));
        createDirIfMissing(dir);
        // Create file
        try {
            // Failures are printed, not thrown, so callers cannot tell whether the file was
            // created.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a directory if it does not exist.
     *
     * @param directoryPath target path of the directory
     */
    public static void createDirIfMissing(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Maps a model file as a byte buffer.
     *
     * @param modelPath path of the model file
     * @return byte buffer representation of the model file
     */
    public static MappedByteBuffer mapFile(String modelPath) throws IOException {
        FileInputStream inputStream;
        File modelFile = new File(modelPath);
        inputStream = new FileInputStream(modelFile);
        FileChannel fileChannel = inputStream.getChannel();
        // Maps the whole file read-only; a missing file throws FileNotFoundException.
        MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, modelFile.length());
        // the mapping stays valid once the stream and its channel are closed
        inputStream.close();
        return buffer;
    }

    /**
     * decode image file to bitmap format
     *
     * @param filePath absolute path of the image
     * @return decoded image data in bitmap format
     */
    public static Bitmap decodeBitmapFile(String filePath) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            // Returns null for a missing file or an image that cannot be decoded.
            fis = new FileInputStream(new File(filePath));
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * resize bitmap to fit width x height
     *
     * @param bitmap raw image data
     * @param width the destination width
     * @param height the destination height
     * @return raw image data after resize
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Matrix m = new Matrix();
        // Axes scale separately, so aspect ratio is not kept: 600x300 into 300x300 gives 0.5 and
        // 1.0.
        final float scaleWidth = width / (float) bitmap.getWidth();
        final float scaleHeight = height / (float) bitmap.getHeight();
        m.postScale(scaleWidth, scaleHeight);
        Canvas canvas = new Canvas(resized);
        canvas.drawBitmap(bitmap, m, null);
        return resized;
    }

    /**
     * save bitmap image
     *
     * @param bitmap   raw image data
     * @param filePath absolute path of image file
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) throws IOException {
        // Always JPEG at quality 80, whatever the file extension.
        final int quality = 80;
        String dir = filePath.substring(0, filePath.lastIndexOf("/"));
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(filePath);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();
    }

    /**
     * save text to file
     *
     * @param text     the text to store
     * @param filePath absolute of file to store text
     */
    public static void writeTextFile(String text, String filePath) throws IOException {
        String dir = filePath.substring(0, filePath.lastIndexOf("/"));
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Store text file to the path.
        BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, false));
        bw.write(text);
        bw.newLine();
        bw.flush();
        bw.close();
    }
}
