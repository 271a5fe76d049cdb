/*
 * Checks the image maths behind motion detection. It covers counting the squares a frame is split
 * into, turning a percent into a threshold on those squares, and deciding whether a changed square
 * has a changed neighbour. It also covers greying a colour frame and replacing each square's
 * pixels with their average. NATIVE graphics mode makes Bitmap pixels real, so the greyed result
 * can be read back.
 */
package dk.torrodex.android.motiondetectorpro.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionDetectionHelperTest {
    private static final int THRESHOLD = 400 * 3000;   // MotionDetectionThread's pixel threshold
    private final MotionDetectionHelper mHelper = new MotionDetectionHelper();

    @Test
    public void thresholdIsThatPercentOfTheComparedSquares() {
        // 320 / 5 = 64 and 240 / 5 = 48 squares across and down; the expected count is one fewer
        // each way, 63 × 47 = 2961.
        assertEquals(63 * 47, mHelper.getNumberOfSquares(5, 320, 240));
        // 2961 × 50 / 100 = 1480.5 in exact terms, and the expected 1480 drops the fraction.
        assertEquals(1480, mHelper.calculateThreshold(63 * 47, 50));
        assertEquals(0, mHelper.calculateThreshold(63 * 47, 0));
    }

    @Test
    public void aChangedSquareCountsOnlyWithAChangedNeighbour() {
        // Camera.Size is an inner class, so creating one needs a Camera instance, which
        // Robolectric's camera shadow supplies.
        Camera.Size size = Camera.open().new Size(20, 20);
        int[] previous = new int[400];
        Arrays.fill(previous, Color.rgb(100, 100, 100));
        int[] current = previous.clone();
        fillSquare(current, 5, 5, Color.rgb(150, 150, 150));
        // A 20 × 20 frame in squares of 5 is a 4 × 4 grid, and a square is named by its top-left
        // pixel index, here 5 × 20 + 5 = 105. Raised by 50 grey levels with no changed neighbour,
        // the square stays single.
        assertTrue(mHelper.isSingleSquare(5 * 20 + 5, THRESHOLD, size, 5, current, previous));

        fillSquare(current, 10, 5, Color.rgb(110, 110, 110));     // 10 grey levels: below the threshold
        assertTrue(mHelper.isSingleSquare(5 * 20 + 5, THRESHOLD, size, 5, current, previous));

        fillSquare(current, 5, 10, Color.rgb(150, 150, 150));     // the square below
        // The square below now changes by 50 like the centre one, so the centre square has a
        // changed neighbour and is no longer single.
        assertFalse(mHelper.isSingleSquare(5 * 20 + 5, THRESHOLD, size, 5, current, previous));

        // the last square of a row has no right neighbour: the next row's first square is not one
        current = previous.clone();
        fillSquare(current, 15, 0, Color.rgb(150, 150, 150));
        fillSquare(current, 0, 0, Color.rgb(150, 150, 150));
        assertTrue(mHelper.isSingleSquare(15, THRESHOLD, size, 5, current, previous));
    }

    @Test
    public void frameIsGreyedAndEachSquareAveraged() {
        Bitmap colour = Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2,
                Bitmap.Config.ARGB_8888);
        // Pure red must become a grey with three equal, non-zero channels.
        int grey = mHelper.toGrayscale(colour).getPixel(1, 1);
        assertTrue(Color.red(grey) > 0 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        // 3 x 2 in squares of 2: one full square and a cut one at the right edge
        int[] image = {Color.rgb(0, 0, 0), Color.rgb(100, 100, 100), Color.rgb(200, 200, 200),
                Color.rgb(0, 0, 0), Color.rgb(100, 100, 100), Color.rgb(220, 220, 220)};
        int[] normalized = new int[6];
        mHelper.normalizeImage(2, 3, 2, image, normalized);
        // The full square averages (0 + 100 + 0 + 100) / 4 = 50. The edge square holds only column
        // 2, so it averages over its own two pixels, (200 + 220) / 2 = 210.
        int fifty = Color.rgb(50, 50, 50);
        int twoTen = Color.rgb(210, 210, 210);
        assertArrayEquals(new int[]{fifty, fifty, twoTen, fifty, fifty, twoTen}, normalized);
    }

    /**
     * Paints a 5 × 5 block with top-left pixel (left, top) in a 20-pixel-wide image, filling one
     * row slice at a time.
     */
    private static void fillSquare(int[] image, int left, int top, int colour) {
        for (int y = top; y < top + 5; y++) {
            Arrays.fill(image, y * 20 + left, y * 20 + left + 5, colour);
        }
    }
}
