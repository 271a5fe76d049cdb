package dk.torrodex.android.motiondetectorpro.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;

/**
 * The image arithmetic of the motion detection: the picture is split into squares that are compared frame by frame.
 */
public class MotionDetectionHelper {

    /**
     * The number of squares that MotionDetectionThread.compareImages visits.
     */
    public int getNumberOfSquares(int squareSize, int width, int height) {
        return ((width - 1) / squareSize) * ((height - 1) / squareSize);
    }

    /**
     * @return how many squares make up the given percent of all squares
     */
    public int calculateThreshold(int numberOfSquares, int percent) {
        return numberOfSquares * percent / 100;
    }

    public Bitmap toGrayscale(Bitmap image) {
        Bitmap grayscale = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(grayscale).drawBitmap(image, 0, 0, paint);
        return grayscale;
    }

    /**
     * Gives every pixel the average of its square, in the int scale of Bitmap.getPixels (grey pixels only).
     */
    public void normalizeImage(int squareSize, int width, int height, int[] image, int[] normalized) {
        for (int top = 0; top < height; top += squareSize) {
            int bottom = Math.min(top + squareSize, height);
            for (int left = 0; left < width; left += squareSize) {
                int right = Math.min(left + squareSize, width);
                long sum = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        sum += image[y * width + x];
                    }
                }
                int average = (int) (sum / ((bottom - top) * (right - left)));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        normalized[y * width + x] = average;
                    }
                }
            }
        }
    }

    public Bitmap bitmapFromRGB(int[] rgb, Camera.Size size) {
        return Bitmap.createBitmap(rgb, size.width, size.height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A changed square whose neighbouring squares did not change is noise.
     *
     * @param index the pixel of the changed square in the image
     * @return true when none of the squares left, right, above or below changed more than the threshold
     */
    public boolean isSingleSquare(int index, int threshold, Camera.Size size, int squareSize, int[] current, int[] previous) {
        int x = index % size.width;
        int[] neighbours = {
                x - squareSize >= 0 ? index - squareSize : -1,
                x + squareSize < size.width ? index + squareSize : -1,
                index - squareSize * size.width,
                index + squareSize * size.width};
        for (int neighbour : neighbours) {
            if (neighbour >= 0 && neighbour < current.length
                    && Math.abs(current[neighbour] - previous[neighbour]) > threshold) {
                return false;
            }
        }
        return true;
    }
}
