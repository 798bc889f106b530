package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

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
    private static final String TEXT = "The quick brown fox jumps over the lazy dog and then the dog runs far away from the old red barn."
            + "\nThe end.";

    /** Keeps each drawn word with its line's baseline, its left edge and its right edge. */
    private static class RecordingCanvas extends Canvas
    {
        final List<String> words = new ArrayList<String>();
        final List<float[]> places = new ArrayList<float[]>();
        final List<Float> baselines = new ArrayList<Float>();
        float space;

        RecordingCanvas()
        {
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
    }

    private RecordingCanvas draw(int maxLines)
    {
        JustifiedTextView view = new JustifiedTextView(RuntimeEnvironment.getApplication());
        view.setJustified(TEXT, true);
        view.setMaxLines(maxLines);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 400);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void fullLinesReachTheRightEdgeAndParagraphEndsKeepSingleSpaces()
    {
        RecordingCanvas canvas = draw(Integer.MAX_VALUE);
        assertEquals(Arrays.asList(TEXT.split("\\s+")), canvas.words);
        for (int i = 0; i < canvas.words.size(); i++)
        {
            float[] place = canvas.places.get(i);
            boolean lineEnds = (i + 1 == canvas.words.size()) || (canvas.places.get(i + 1)[0] != place[0]);
            if (!lineEnds)
            {
                continue;
            }
            if (canvas.words.get(i).endsWith("."))
            {
                for (int j = i; (j > 0) && (canvas.places.get(j - 1)[0] == place[0]); j--)
                {
                    assertEquals(canvas.space, canvas.places.get(j)[1] - canvas.places.get(j - 1)[2], 0.01F);
                }
            }
            else
            {
                assertEquals(100 - 20, place[2], 0.01F);
            }
        }
        assertEquals(true, canvas.baselines.size() >= 3);
    }

    @Test
    public void theLastAllowedLineEndsWithDots()
    {
        RecordingCanvas canvas = draw(2);
        assertEquals("...", canvas.words.get(canvas.words.size() - 1));
        assertEquals(2, canvas.baselines.size());
    }
}
