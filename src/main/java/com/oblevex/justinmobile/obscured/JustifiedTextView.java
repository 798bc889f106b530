/*
 * A TextView that, when justified, draws its own text word by word. onDraw splits the text at
 * newlines and asks TextJustifier.justify for the part of each paragraph that fits the width plus
 * the leftover space. It spreads that leftover evenly across the gaps and loops on the rest of the
 * paragraph. With setDrawingCacheEnabled the result is kept in a bitmap, and setPadding adds 10 px
 * on each side.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView
  extends TextView
{
  public JustifiedTextView(Context context)
  {
    super(context);
    // This goes through the overridden setPadding, so a fresh view ends up with 20 px left and
    // right and no vertical padding.
    setPadding(10, 0, 10, 0);
  }
  
  public JustifiedTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setPadding(10, 0, 10, 0);
  }
  
  public JustifiedTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setPadding(10, 0, 10, 0);
  }
  
  private String currentLine;
  private Object[] justifyResult;
  private String[] lines;
  private String processedText;
  private float wordSpacing;
  private float remainingSpace;
  private String[] words;

  private Paint paint = new Paint();
  private float spaceWidth = 0.0F;
  private float xPos = 0.0F;
  private float yPos = 0.0F;
  private float lineHeight = 0.0F;
  private float availableWidth = 0.0F;
  private boolean justify = false;
  private Paint.Align textAlign = Paint.Align.LEFT;
  private Bitmap cacheBitmap = null;
  private boolean cacheEnabled = false;
  int pageIndex;
  int drawCount;
  int lineLimit;
  int lineNumber = 0;

  /**
   * Dropping the cache forces the next draw to lay out the new text.
   */
  public void setJustified(String text, boolean justified)
  {
    justify = justified;
    cacheBitmap = null;
    super.setText(text);
  }

  protected void onDraw(Canvas canvas)
  {
    int lineCount = 1;
    int maxLines = Integer.MAX_VALUE;
    // Text is drawn either directly or into the cache bitmap
    Canvas textCanvas = canvas;

    if (!this.justify)
    {
      super.onDraw(canvas);
      return;
    }

    // With the cache on, the first justified draw renders into a bitmap of the current view size.
    // Later draws copy that bitmap and skip layout, until setJustified or a new size.
    if (cacheEnabled)
    {
      if ((cacheBitmap != null) && (cacheBitmap.getWidth() == getWidth()) && (cacheBitmap.getHeight() == getHeight()))
      {
        canvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, paint);
        return;
      }

      cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

      textCanvas = new Canvas(cacheBitmap);

    }

    paint.setColor(getCurrentTextColor());
    paint.setTypeface(getTypeface());
    paint.setTextSize(getTextSize());
    paint.setTextAlign(textAlign);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

    availableWidth = (getWidth() - getPaddingLeft() - getPaddingRight());

    // Below API 16 getMaxLines is not read and lines stay unlimited.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      maxLines = getMaxLines();
    }

    // The lookaround split keeps each newline as its own element, e.g. a, newline, b for a
    // two-line text.
    lines = getText().toString().split("((?<=\n)|(?=\n))");

    // yPos starts one line down because drawText places text on its baseline.
    lineHeight = getLineHeight() - 0.5F;

    yPos = lineHeight;

    spaceWidth = paint.measureText(" ");

    int j = 0;

    while ((j < lines.length) && (lineCount <= maxLines))
    {
      currentLine = lines[j];

      xPos = 0.0F;

      if (currentLine.length() == 0)
      {
        j++;
      }
      else if (currentLine.equals("\n"))
      {
        yPos += lineHeight;
        j++;
      }
      else
      {
        currentLine = currentLine.trim();

        if (currentLine.length() == 0)
        {
          j++;
        }
        else
        {
          // Element 0 is the prefix that fits the width and element 1 the leftover width, where
          // Float.MIN_VALUE yields no extra spacing; e.g. 30 px left over among 4 words adds 10 px
          // to each of the 3 gaps.
          justifyResult = TextJustifier.justify(currentLine, paint, spaceWidth, availableWidth);

          processedText = ((String) justifyResult[0]);
          remainingSpace = ((Float) justifyResult[1]);
          words = processedText.split(" ");
          wordSpacing = (remainingSpace == Float.MIN_VALUE ? 0.0F : remainingSpace / (words.length - 1));

          int m = 0;

          while (m < words.length)
          {
            String word = words[m];

            // On the last allowed line the final word is replaced by an ellipsis.
            if ((lineCount == maxLines) && (m == words.length - 1)) {
              textCanvas.drawText("...", xPos, yPos, paint);
            }
            else if (m == 0)
            {
              // The first word anchors the line at the padding edge; with right alignment xPos
              // then moves left from the right edge by each word's width.
              if (textAlign == Paint.Align.RIGHT)
              {
                textCanvas.drawText(word, getWidth() - getPaddingRight(), yPos, paint);
                xPos += (getWidth() - getPaddingRight());
              }
              else
              {
                textCanvas.drawText(word, getPaddingLeft(), yPos, paint);
                xPos += getPaddingLeft();
              }
            }
            else {
              textCanvas.drawText(word, xPos, yPos, paint);
            }

            if (textAlign == Paint.Align.RIGHT) {
              xPos -= (paint.measureText(word) + spaceWidth + wordSpacing);
            } else {
              xPos += (paint.measureText(word) + spaceWidth + wordSpacing);
            }

            m++;
          }

          lineCount++;

          // The drawn prefix is cut off and j is held, so the same paragraph is processed again;
          // once the remainder is empty it is skipped and y does not advance twice.
          if (lines[j].length() > 0)
          {
            lines[j] = currentLine.substring(processedText.length());
            yPos += ((lines[j].length() > 0) ? lineHeight : 0);
            j--;
          }

          j++;
        }
      }
    }
    // The text was drawn into the bitmap, so it is copied onto the real canvas.
    if (cacheEnabled)
    {
      canvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, paint);
    }
  }

  public void setDrawingCacheEnabled(boolean enabled)
  {
    this.cacheEnabled = enabled;
  }

  /**
   * Every call adds 10 px to the horizontal padding given.
   */
  public void setPadding(int left, int top, int right, int bottom)
  {
    super.setPadding(10 + left, top, 10 + right, bottom);
  }

  public void setTextAlign(Paint.Align align)
  {
    this.textAlign = align;
  }
}
