/*
 * A full-screen canvas that routes painting and key events by state, 0 to the midlet's menu screen
 * and 1 to its game screen, and draws black over everything outside a 128x128 area. It also holds
 * static bitmap-text helpers. Text is a byte array of glyph indices into the font sprite sheet,
 * with 100 meaning a space. splitPages breaks text into lines at spaces, drawPage draws the lines
 * of the page selected by pageIndex, and drawText measures, wraps, aligns and draws one line.
 * Creating the screen creates a 100 ms GameTimer, whose thread starts immediately.
 */
package telsadex;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class TelsadexScreen extends FullCanvas {
    /**
     * Selects which group of linesPerPage lines drawPage shows; shared by every caller.
     */
    public static int pageIndex = 0;
    /**
     * With bobDirection this swings through 0, 1, 2, 1, 0, -1, -2, -1 and back, flipping direction
     * once the magnitude passes 1.
     */
    private static int bobPhase = 0;
    private static int bobDirection = 1;
    public static boolean animate = false;
    public static boolean blinkOn = true;
    /**
     * Pixel width of each of the 62 glyphs, by glyph index; passed to the font sheet with a frame
     * count of 62.
     */
    private static final byte[] glyphWidths = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 9, 7, 5, 5, 5, 5, 5, 5, 5, 7, 9, 5, 5, 5, 5, 5, 4, 5, 5, 5, 7, 7, 3, 4, 4, 3, 7, 4, 5, 5, 5, 5, 3, 9, 7, 5, 7, 3, 7, 7};
    private static final SpriteSheet font;
    public static final byte[] leftMarker = {60};
    public static final byte[] rightMarker = {61};
    private final byte slotCount = 4;
    private int[] frameTimes = new int[slotCount];
    private int[] frameTicks = new int[slotCount];
    private int[] frameLens = new int[slotCount];
    public GameTimer timer;
    public byte state;
    private TelsadexMIDlet midlet;
    private static int tick = 0;
    private static int lineCount = 0;
    private static long startTime = 0L;

    public TelsadexScreen(TelsadexMIDlet midlet) {
        this.midlet = midlet;
        this.state = 0;
        this.timer = new GameTimer(this, (short)100);
    }

    protected void paint(Graphics graphics) {
        // Toggled on every paint, so drawText advances the bob only on every other frame.
        blinkOn = !blinkOn;
        System.gc();
        switch(this.state) {
            case 0:
                try {
                    // Exceptions from menu painting are swallowed so the black border below is
                    // still drawn.
                    this.midlet.menuScreen.paint(graphics);
                } catch (RuntimeException e) {
                }
                break;
            case 1:
                this.midlet.gameScreen.paintGame(graphics);
                break;
        }

        // Blacks out the strip below y=128 and the strip right of x=128, then leaves the clip on
        // the 128x128 area.
        graphics.setColor(0);
        graphics.setClip(0, 128, 128, 128);
        graphics.fillRect(0, 128, 128, 128);
        graphics.setClip(128, 0, 128, 256);
        graphics.fillRect(128, 0, 128, 256);
        graphics.setClip(0, 0, 128, 128);

        System.gc();
    }

    protected void keyPressed(int i) {
        switch(this.state) {
            case 0:
                this.midlet.menuScreen.handleKey(i);
                break;
            case 1:
                try {
                    this.midlet.gameScreen.handleKey(i);
                } catch (RuntimeException e) {
                }
        }
        System.gc();
    }

    public final int toGameAction(int i) {
        return super.getGameAction(i);
    }

    protected void keyReleased(int i) {
        if(this.state == 1) {
            this.midlet.gameScreen.releaseKeys(i);
        }

    }

    /**
     * Called by the timer each tick while a key is held; it repeats the key as a press only in
     * state 1 with GameScreen.screenState 5.
     */
    public void handleRelease(int i) {
        if(this.state == 1 && GameScreen.screenState == 5) {
            this.midlet.gameScreen.keyPressed(i);
        }

    }

    /**
     * Pads with leading zeros from a nine-zero prefix and drops the sign. For example,
     * toDigits(42, 4) takes the last four chars of "00000000042", "0042", giving {0,0,4,2}.
     */
    public static final byte[] toDigits(int value, int width) {
        String numStr = String.valueOf(Math.abs(value));
        int resultLen = Math.max(numStr.length(), width);
        char[] chars = new char[resultLen];
        byte[] result = new byte[resultLen];
        StringBuffer buf = (new StringBuffer()).append("000000000").append(numStr);
        buf.getChars(buf.length() - resultLen, buf.length(), chars, 0);

        for(int idx = 0; idx < resultLen; ++idx) {
            result[idx] = (byte)Character.digit(chars[idx], 10);
        }

        return result;
    }

    public static final void drawText(Graphics graphics, byte[] chars, int xPos, int yPos, byte alignment, boolean flag, boolean useOutline) {
        if(animate && blinkOn) {
            if(Math.abs(bobPhase) > 1) {
                bobDirection = -bobDirection;
            }

            bobPhase += bobDirection;
        }

        int charCount = chars.length;
        // Advance in pixels used for a space glyph.
        int lineIdx = 4;
        int xOffset = 0;
        int xAdjust = 0;
        int breakIdx = -1;
        // Subtracted from each glyph width so adjacent glyphs share one column.
        int charWidth = 1;
        SpriteSheet glyph = font;

        // glyph code 100 is a space
        int idx;
        // First pass: sums the line width into xOffset and leaves breakIdx at the last space.
        for(idx = 0; idx < charCount; ++idx) {
            byte ch = chars[idx];
            if(ch == 100) {
                xOffset += lineIdx;
                breakIdx = idx;
            } else {
                xOffset += glyph.frameWidths[ch] - charWidth;
            }
        }

        // If a line is wider than 128 and holds a space, it splits at the first space from the
        // middle onward, or at that last space if none follows. The lower half starts with the
        // space and is drawn frameHeight + 2 lower. Recursion splits each half again if needed.
        if(xOffset > 128 && breakIdx != -1) {
            idx = charCount >> 1;

            while(idx < charCount) {
                if(chars[idx] == 100) {
                    breakIdx = idx;
                    break;
                }

                ++idx;
            }

            byte[] topChunk = new byte[breakIdx];
            byte[] bottomChunk = new byte[charCount - breakIdx];

            byte copyIdx;
            for(copyIdx = 0; copyIdx < breakIdx; ++copyIdx) {
                topChunk[copyIdx] = chars[copyIdx];
            }

            for(copyIdx = 0; copyIdx < charCount - breakIdx; ++copyIdx) {
                bottomChunk[copyIdx] = chars[copyIdx + breakIdx];
            }

            drawText(graphics, topChunk, xPos, yPos, alignment, flag, useOutline);
            drawText(graphics, bottomChunk, xPos, yPos + glyph.frameHeight + 2, alignment, flag, useOutline);
        } else {
            // The upper nibble picks alignment: 1 centres on xPos, 2 ends at xPos, and any other
            // value starts at xPos. The lower nibble is passed to drawFrame.
            byte horizontalAlign = (byte)(alignment >> 4 & 15);
            byte colorIndex = (byte)(alignment & 15);
            switch(horizontalAlign) {
                case 1:
                    // Example: a 40-pixel line centred on xPos starts drawing at xPos - 20.
                    xAdjust = -(xOffset >> 1);
                    break;
                case 2:
                    xAdjust = -xOffset;
            }

            for(idx = 0; idx < charCount; ++idx) {
                int shift = 0;
                byte ch = chars[idx];
                if(ch != 100) {
                    if(animate) {
                        // Glyphs 43 and 42, the markers concat adds, bob in opposite directions
                        // while animate is set.
                        if(ch == 43) {
                            shift = -bobPhase;
                        } else if(ch == 42) {
                            shift = bobPhase;
                        }
                    }

                    glyph.drawFrame(graphics, ch, xPos + xAdjust + shift, yPos, 0, colorIndex);
                    xAdjust += glyph.frameWidths[chars[idx]] - charWidth;
                } else {
                    xAdjust += lineIdx;
                }
            }

        }
    }

    public static final boolean drawPage(Graphics graphics, byte[] text, int yPos, int linesPerPage, int lineLength, int lineHeight, byte alignment, boolean useOutline) {
        int yOffset = yPos;
        int lines = linesPerPage;
        int spacing = lineHeight;
        boolean result = false;
        byte[][] pages = splitPages(text, lineLength);
        byte[] page;

        for(int idx = 0; idx < lines; ++idx) {
            if(TelsadexScreen.pageIndex * lines + idx < pages.length) {
                page = pages[idx + TelsadexScreen.pageIndex * lines];

                try {
                    drawText(graphics, page, 69, spacing * idx + yOffset, alignment, false, useOutline);
                } catch (RuntimeException e) {
                }
            } else {
                result = true;
            }
        }

        if((TelsadexScreen.pageIndex + 1) * lines >= pages.length) {
            result = true;
        }

        return result;
    }

    /**
     * Each line ends just after the last space at or before pageWidth past its start, so it keeps
     * its trailing space. Example: length 12, pageWidth 5, spaces at 4 and 8 gives line ends 5, 9,
     * 12, so the lines are [0,5), [5,9) and [9,12).
     */
    public static final byte[][] splitPages(byte[] content, int pageWidth) {
        int delimiter = 100;
        int contentLen = content.length;
        // Holds the end offset of each line; the final entry is always contentLen.
        int[] tempIndices = new int[contentLen / pageWidth + 5];
        int currentPos = 0;
        int pageCount = 0;

        for(currentPos += pageWidth; currentPos < contentLen; ++pageCount) {
            while(content[currentPos] != delimiter) {
                --currentPos;
            }

            // The next search starts pageWidth past the new line's first byte.
            tempIndices[pageCount] = currentPos + 1;
            currentPos += 1 + pageWidth;
            if(currentPos > contentLen - 1) {
                tempIndices[++pageCount] = contentLen;
            }
        }

        if(pageCount == 0) {
            // the whole text fits on a single line
            tempIndices[pageCount++] = contentLen;
        }

        byte[][] pages = new byte[pageCount][];
        pages[0] = copyRange(content, 0, tempIndices[0]);

        for(int idx = 1; idx < pageCount; ++idx) {
            pages[idx] = copyRange(content, tempIndices[idx - 1], tempIndices[idx]);
        }

        return pages;
    }

    /**
     * Copies the half-open range [start, end).
     */
    public static final byte[] copyRange(byte[] source, int start, int end) {
        byte[] result = new byte[end - start];
        int idx = 0;

        for(int srcIdx = start; srcIdx < end; ++idx) {
            result[idx] = source[srcIdx];
            ++srcIdx;
        }

        return result;
    }

    /**
     * With wrapFormatting the result is {43, 100, first..., second..., 100, 42}.
     */
    public static final byte[] concat(byte[] first, byte[] second, boolean wrapFormatting) {
        byte[] markerStart = {100, 42};
        byte[] markerEnd = {43, 100};
        int len1 = first.length;
        int len2 = second.length;
        byte[] result = new byte[len1 + len2];

        int idx;
        for(idx = 0; idx < len1; ++idx) {
            result[idx] = first[idx];
        }

        for(idx = 0; idx < len2; ++idx) {
            result[idx + len1] = second[idx];
        }

        if(wrapFormatting) {
            // Prepends 43,100 and appends 100,42 by two plain concatenations.
            result = concat(concat(markerEnd, result, false), markerStart, false);
        }

        return result;
    }

    static {
        // Built once at class load, so the font exists before any drawText call.
        font = new SpriteSheet("a", 62, 5, 7, 8, glyphWidths, null, false, false);
    }
}
