/*
 * Shows word-wrapped text inside an optional border, scrolls it a page at a time, and draws a
 * scroll bar when the text has more lines than fit. splitWords cuts the text into space-terminated
 * pieces. updateLayout then recounts wrapped lines through countLines and derives the visible line
 * count and thumb height; it must run after any change to text, width or height. paintLines
 * repeats countLines' wrapping arithmetic to skip lines above topLine and draw the rest, so the
 * two methods must stay in step. Key input changes topLine and notifies scroll and change
 * listeners.
 */
package com.fenvidex;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text label with optional scroll bar.
 */

public class TextPanel extends Item2 {
	// border of the textpanel
	private int borderWidth;
	private int borderColor;
	private int backgroundColor;

	// width available for the text
	private int textWidth;

	private StringBuffer text;
	private int spacing;

	// scrollbar
	private int scrollTrackColor;
	private int scrollThumbColor;
	private int scrollbarWidth;

	/**
	 * First wrapped line shown. handleKey moves it in steps of visibleLines.
	 */
	private int topLine = 0;

	private Graphics graphics;
	private Vector lines;
	/**
	 * lineCount is the total of wrapped lines and is at least 1. visibleLines is how many
	 * character rows fit inside the borders.
	 */
	int lineCount;
	int visibleLines;
	private int thumbHeight;

	private ChangeListener listener = null;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;

	boolean focused = false;

	public TextPanel(int width, int height, BitmapFont font, String text,
			int backgroundColor, int spacing, int scrollbarWidth,
			int scrollTrackColor, int scrollThumbColor, int borderWidth,
			int borderColor, ChangeListener listener) {

		this.listener = listener;
		this.posX = 0;
		this.posY = 0;
		this.width = width;
		this.height = height;

		this.font = font;

		// The stored buffer is trimmed, but the first pieces are split from the argument as given.
		this.text = new StringBuffer(text.trim());

		this.backgroundColor = backgroundColor;
		this.spacing = spacing;

		// scrollbar properties
		this.scrollbarWidth = scrollbarWidth;
		this.scrollTrackColor = scrollTrackColor;
		this.scrollThumbColor = scrollThumbColor;

		// Negative border widths are treated as 0, keeping the inset arithmetic non-negative.
		if (borderWidth < 0) {
			this.borderWidth = 0;
		} else {
			this.borderWidth = borderWidth;
		}
		this.borderColor = borderColor;

		this.lines = splitWords(text);
		updateLayout();
	}

	public void drawItem(Graphics graphics) {
		paintFrom(graphics, topLine);
	}

	public void paintFrom(Graphics graphics, int line) {
		this.graphics = graphics;
		paintBackground();

		if (borderWidth > 0) {
			paintBorder();
		}

		// The bar is drawn before the lines, in the strip at the right that textWidth leaves free.
		if (needsScrollbar(lineCount)) {
			paintScrollbar(lineCount, line);
		}

		paintLines(line, textWidth);
	}

	private void paintBackground() {
		graphics.setColor(backgroundColor);
		graphics.fillRect(posX + borderWidth, posY + borderWidth, width - 2
				* borderWidth, height - 2 * borderWidth);
	}

	private void paintBorder() {
		graphics.setColor(borderColor);
		// top
		graphics.fillRect(posX, posY, width, borderWidth);
		// bottom
		graphics.fillRect(posX, posY + height - borderWidth, width, borderWidth);
		// left
		graphics
				.fillRect(posX, posY + borderWidth, borderWidth, height - 2
						* borderWidth);
		// right
		graphics.fillRect(posX + width - borderWidth, posY + borderWidth,
				borderWidth, height - 2 * borderWidth);
	}

	private Vector splitWords(String text) {
		Vector pieces = new Vector();
		// Empty text yields no pieces, yet countLines still reports one line.
		if (text.length() == 0) {
			return pieces;
		}
		int start = 0;
		int firstSpace = 0;

		// Each piece keeps its trailing space, so measured widths include it. "to be" splits into
		// "to " and "be", and text ending in a space leaves a final empty piece.
		do {
			firstSpace = text.indexOf(' ', start);
			if (firstSpace != -1) {
				pieces.addElement(text.substring(start, firstSpace + 1));
			} else {
				pieces.addElement(text.substring(start));
			}
			start = firstSpace + 1;
		} while (firstSpace != -1);
		return pieces;
	}

	private int countLines(Vector pieces, int width) {
		lineCount = 0;
		int remainingSpace = width;
		Enumeration piecesElements = pieces.elements();
		lineCount = 1;
		while (piecesElements.hasMoreElements()) {
			String piece = (String) piecesElements.nextElement();
			int pieceWidth = measureWidth(piece);
			// A piece containing a newline counts as a full line width, which forces a break
			// before the next piece.
			if (piece.indexOf("\n") != -1) {
				pieceWidth = width;
			}

			// text is longer than the display width
			if (pieceWidth > width) {
				pieceWidth = pieceWidth - remainingSpace;
				lineCount++;
				while (pieceWidth > width) {
					pieceWidth = pieceWidth - width;
					lineCount++;
				}
				remainingSpace = width;

				// piece doesn't fit in the remaining space
			} else if (pieceWidth > remainingSpace) {
				lineCount++;
				remainingSpace = width;
			}
			remainingSpace -= pieceWidth;
		}
		return lineCount;
	}

	private int measureWidth(String piece) {
		// Assumes every glyph has the same fixed width.
		return piece.length() * font.getCharWidth();
	}

	private void paintScrollbar(int numLines, int currentTopLine) {
		graphics.setColor(scrollTrackColor);
		graphics.fillRect(posX + width - borderWidth - scrollbarWidth, posY
				+ borderWidth, scrollbarWidth, height - 2 * borderWidth);
		graphics.setColor(scrollThumbColor);
		int x = posX + width - borderWidth - scrollbarWidth;
		int y = posY + borderWidth + currentTopLine
				* (height - 2 * borderWidth) / numLines;
		int endY = posY + height - borderWidth;
		int height = thumbHeight;
		// Shortens the thumb so it never runs past the bottom border.
		if ((y + thumbHeight) > endY) {
			height = endY - y;
		}
		graphics.fillRect(x, y, scrollbarWidth, height);
	}

	private boolean needsScrollbar(int numLines) {
		if (visibleLines < numLines) {
			return true;
		}
		return false;
	}

	private void paintLines(int linesToSkip, int width) {
		int currentLine = 0;
		int remainingSpace = width;
		Enumeration piecesElements = lines.elements();
		// The first pass follows countLines' wrapping rules without drawing, except for a piece
		// that starts exactly on the first shown line.
		while (piecesElements.hasMoreElements() && currentLine < linesToSkip) {
			String piece = (String) piecesElements.nextElement();
			int pieceWidth = measureWidth(piece);
			if (piece.indexOf("\n") != -1) {
				pieceWidth = width;
				// The newline is stripped before drawing; it only affects line breaking.
				piece = piece.substring(0, piece.indexOf("\n"))
						+ piece.substring(piece.indexOf("\n") + 1);
			}

			// text is longer than the display width
			if (pieceWidth > width) {
				pieceWidth = pieceWidth - remainingSpace;
				currentLine++;
				while (pieceWidth > width) {
					pieceWidth = pieceWidth - width;
					currentLine++;
				}
				remainingSpace = width;

				// piece doesn't fit in the remaining space
			} else if (pieceWidth > remainingSpace) {
				currentLine++;
				remainingSpace = width;
			}

			if (currentLine == linesToSkip) {
				font.drawString(piece, graphics, posX + borderWidth + width
						- remainingSpace, posY + borderWidth
						+ ((currentLine - linesToSkip) * font.getCharHeight()));
			}

			remainingSpace -= pieceWidth;
		}

		while (piecesElements.hasMoreElements()
				&& !(visibleLines > 1 && (currentLine - linesToSkip) > (visibleLines - 1))) {
			String piece = (String) piecesElements.nextElement();

			int pieceWidth = measureWidth(piece);
			if (piece.indexOf("\n") != -1) {
				pieceWidth = width;
				piece = piece.substring(0, piece.indexOf("\n"))
						+ piece.substring(piece.indexOf("\n") + 1);
			}

			// text is longer than the display width
			if (pieceWidth > width) {
				// Overlong pieces are drawn in slices. The first slice fills the remaining space
				// on the current line, each further slice takes one full line, and the tail stays
				// as the piece for the code below.
				pieceWidth = pieceWidth - remainingSpace;
				String portion = piece.substring(0, piece.length()
						- (pieceWidth / font.getCharWidth()));
				font.drawString(portion, graphics, posX + borderWidth + width
						- remainingSpace, posY + borderWidth
						+ ((currentLine - linesToSkip) * font.getCharHeight()));
				currentLine++;
				remainingSpace = width;

				int tmpRemainingSpace = width;
				while (pieceWidth > width) {
					int oldPieceWidth = pieceWidth;
					pieceWidth = pieceWidth - width;

					portion = piece.substring(
							piece.length() - (oldPieceWidth / font.getCharWidth()),
							piece.length() - (pieceWidth / font.getCharWidth()));
					font.drawString(portion, graphics, posX + borderWidth
							+ width - tmpRemainingSpace, posY + borderWidth
							+ ((currentLine - linesToSkip) * font.getCharHeight()));
					currentLine++;
				}

				piece = piece.substring(piece.length()
						- (pieceWidth / font.getCharWidth()));

				// piece doesn't fit in the remaining space
			}
			if (pieceWidth > remainingSpace) {
				currentLine++;
				remainingSpace = width;
			}
			// Only pieces landing on a visible row are drawn and use up space on that row.
			if ((currentLine - linesToSkip) <= (visibleLines - 1)) {
				font.drawString(piece, graphics, posX + borderWidth + width
						- remainingSpace, posY + borderWidth
						+ ((currentLine - linesToSkip) * font.getCharHeight()));
				remainingSpace -= pieceWidth;
			}
		}
	}

	public void appendText(String text) {
		this.text.append(text);
		// The whole buffer is re-split on every append, so the cost grows with total text length.
		lines = splitWords(this.text.toString());
		updateLayout();
	}

	public void setHeight(int height) {
		this.height = height;
		updateLayout();
	}

	public void setText(StringBuffer s) {
		// A null argument is ignored. Otherwise the given buffer object itself is kept, and later
		// appendText calls append to it.
		if (s == null) {
			return;
		}
		super.dirty = true;
		this.text = s;
		lines = splitWords(text.toString());
		updateLayout();
	}

	public void setWidth(int width) {
		this.width = width;
		updateLayout();
	}

	private void updateLayout() {
		this.textWidth = width - (2 * borderWidth) - scrollbarWidth;
		lineCount = countLines(lines, textWidth);
		// Inner height 100 with 20 pixel characters gives 5 visible lines.
		visibleLines = (height - (2 * borderWidth)) / font.getCharHeight();

		// lineCount is at least 1, so this never divides by zero. An inner height of 100, 5
		// visible lines and 20 total lines give a 25 pixel thumb.
		thumbHeight = (height - 2 * borderWidth) * (visibleLines) / (lineCount);
	}

	public int getPreferredWidth() {
		return getWidth();
	}

	public int getPreferredHeight() {
		return getHeight();
	}

	public void layout() {
	}

	public boolean isFocusable() {
		// Not focusable until setFocused(true) is called.
		return focused;
	}

	public void setFocused(boolean focus) {
		this.focused = focus;
	}

	public boolean handleKey(int keyCode) {
		// UP and DOWN page by visibleLines, moving only while a full page back or another line
		// ahead exists. With 5 visible lines out of 20, topLine can reach 15.
		if (keyCode == Canvas.UP) {
			if (topLine >= visibleLines) {
				topLine -= visibleLines;
			}
		} else if (keyCode == Canvas.DOWN) {
			if ((topLine + visibleLines) < lineCount) {
				topLine += visibleLines;
			}
		}
		// Scroll listeners get direction 2 on every key, whether or not anything scrolled, and
		// then the change listener is called.
		if (listeners != null) {
			for (int ct = 0; ct < listeners.size(); ct++) {
				((ScrollListener) listeners.elementAt(ct)).onScroll(this, 2);
			}
		}
		listener.onChange(this);
		// Always returns true, so VerticalMenu never moves the selection off this panel with UP or
		// DOWN while it is selected.
		return true;
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}
}
