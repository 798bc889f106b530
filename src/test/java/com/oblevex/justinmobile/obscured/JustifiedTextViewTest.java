/*
 * Draws JustifiedTextView on a recording canvas at 100 by 400 and checks where each word lands:
 * full lines stretch to one right edge, paragraph ends keep single spaces, a line limit ends in
 * dots, and the drawing cache is reused or rebuilt as text and width change.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JustifiedTextViewTest
{
    /**
     * Two paragraphs; the second starts after a newline and two spaces, which must not be drawn as
     * words.
     */
    private static final String TEXT = "The quick brown fox jumps over the lazy dog and then the dog runs far away from the old red barn."
            + "\n  The end.";

    /** Keeps each drawn word with its line's baseline, its left edge and its right edge, and each drawn bitmap. */
    private static class RecordingCanvas extends Canvas
    {
        final List<String> words = new ArrayList<String>();
        /**
         * Each entry is {baseline y, left x, right x}.
         */
        final List<float[]> places = new ArrayList<float[]>();
        /**
         * Distinct baselines in drawing order, one per drawn line.
         */
        final List<Float> baselines = new ArrayList<Float>();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        /**
         * Width of one space in the paint of the last drawn word.
         */
        float space;

        RecordingCanvas()
        {
            // Backed by a real bitmap the size of the view.
            super(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint)
        {
            words.add(text);
            places.add(new float[] { y, x, x + paint.measureText(text) });
            if (!baselines.contains(y))
            {
                baselines.add(y);
            }
            space = paint.measureText(" ");
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
        {
            bitmaps.add(bitmap);
        }
    }

    private RecordingCanvas draw(int maxLines)
    {
        JustifiedTextView view = new JustifiedTextView(RuntimeEnvironment.getApplication());
        view.setJustified(TEXT, true);
        view.setMaxLines(maxLines);
        return draw(view, 100, new RecordingCanvas());
    }

    private static RecordingCanvas draw(View view, int width, RecordingCanvas canvas)
    {
        // Exact specs make the view take the given width and a height of 400.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 400);
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void fullLinesReachTheRightEdgeAndParagraphEndsKeepSingleSpaces()
    {
        RecordingCanvas canvas = draw(Integer.MAX_VALUE);
        // Every word, in text order, is drawn once as its own string, and nothing else is drawn.
        assertEquals(Arrays.asList(TEXT.split("\\s+")), canvas.words);
        for (int i = 0; i < canvas.words.size(); i++)
        {
            float[] place = canvas.places.get(i);
            // A line ends where the next word has another baseline, or at the last word.
            boolean lineEnds = (i + 1 == canvas.words.size()) || (canvas.places.get(i + 1)[0] != place[0]);
            if (!lineEnds)
            {
                continue;
            }
            if (canvas.words.get(i).endsWith("."))
            {
                // Walks back over the line's words, checking each gap equals one space within
                // 0.01.
                for (int j = i; (j > 0) && (canvas.places.get(j - 1)[0] == place[0]); j--)
                {
                    assertEquals(canvas.space, canvas.places.get(j)[1] - canvas.places.get(j - 1)[2], 0.01F);
                }
            }
            else
            {
                // Other lines must end at x 80.
                assertEquals(100 - 20, place[2], 0.01F);
            }
        }
        // At this width the text needs at least three lines.
        assertEquals(true, canvas.baselines.size() >= 3);
    }

    @Test
    public void theLastAllowedLineEndsWithDots()
    {
        RecordingCanvas canvas = draw(2);
        // At two lines the last drawn word is three dots and no third line appears.
        assertEquals("...", canvas.words.get(canvas.words.size() - 1));
        assertEquals(2, canvas.baselines.size());
    }

    @Test
    public void theCacheIsRedrawnForNewTextAndANewSize()
    {
        JustifiedTextView view = new JustifiedTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 400));
        // The asserts expect one recorded bitmap per draw call.
        view.setDrawingCacheEnabled(true);
        view.setJustified(TEXT, true);
        RecordingCanvas canvas = new RecordingCanvas();
        draw(view, 100, canvas);
        draw(view, 100, canvas);
        view.setJustified("New text.", true);
        draw(view, 100, canvas);
        draw(view, 120, canvas);
        // Same text and width reuse the bitmap; new text gets a new one; width 120 gives one 120
        // wide.
        assertSame(canvas.bitmaps.get(0), canvas.bitmaps.get(1));
        assertNotSame(canvas.bitmaps.get(1), canvas.bitmaps.get(2));
        assertEquals(120, canvas.bitmaps.get(3).getWidth());
    }
}
