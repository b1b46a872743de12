package mobi.tormerix;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import mobi.selmedor.MidpForm;
import mobi.selmedor.RecordForm;
import mobi.calrero.MobiStatic;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.WrapLine;

public class RecordItem extends BaseItem {
	private static final int XOFFSET = 5;

	String stringData;

	short startOffsets = 0;

	String[] arrLines = null;

	RecordForm recordForm;

	RecordData recordData;

	private int yOffset = 0; // variable for scrolling the records data

	private int currentLinkUpLine = 0; // set in 'paint' method.

	private int highlightedLinkUps = 0;

	private int firstVisLineNum = 0;

	private byte numOfLinesPerPage = 0;

	private boolean isImage = false;

	// keeps track of the Footnote no and print the Foot notes in superscript

	private short currentFootNote = 0;

	private short[] lineLength = null;

	private boolean isLinkUpShown = false;

	private int postTextImageHeight = 0;

	private short imgCount = 0;

	private short numTitleLines = 0;

	private int aCount = 0;

	private Thread titleThread = null;

	boolean scrollTitle = false;
	boolean dontReturn = false;

	public RecordItem(String stringData, RecordData recordData,
			RecordForm recordForm, String title) {
		this.stringData = stringData;
		this.recordForm = recordForm;
		this.recordData = recordData;
		setScreenTitle(title);
		if (screenTitle != null)
			numTitleLines = 1;
		// A scroll thread is only created for titles wider than the width minus four "W" widths.
		// It is started on the first paint.
		if (screenTitle != null && bold.stringWidth(screenTitle) > width - 4 * bold.stringWidth("W")) {
			titleThread = new Thread(this);
			scrollThread = titleThread;
			load_thread = true;
		}

		fontHeight = (short) normal.getHeight();
		setHeaderBoolean(false);
		setHeaderHeight((byte) (headerHeight + fontHeight + 2));
		yOffset = fontHeight * numTitleLines + 2;
		numOfLinesPerPage = (byte) ((height + headerHeight + getHeight() / 8 ) / fontHeight);

		if (stringData.trim().length() != 0)
			wrap(stringData);

		aCount = recordData.getACount();
	}

	private void wrap(String stringData) {

		Vector lineVector = new Vector();
		Vector positions = new Vector();

		WrapLine wrapLine = new WrapLine(bold, stringData, width - 3 * 5);

		while (wrapLine.hasMoreElements()) {
			Object str = wrapLine.nextElement();

			lineVector.addElement(str.toString());
			String endPos = wrapLine.getEndPosition();

			positions.addElement(endPos);
		}
		// Constructing the array
		arrLines = new String[lineVector.size()];
		lineLength = new short[positions.size()];
		lineVector.copyInto(arrLines);

		// lineLength runs parallel to arrLines and holds each line's end offset. parseShort throws
		// for offsets above 32767.
		for (int i = 0; i < positions.size(); i++)
			lineLength[i] = Short.parseShort((String) positions.elementAt(i));
	}

	public void run() {
		// Repaints every 100 ms for as long as this is the title thread, until hideNotify.
		// Exceptions are printed and the loop keeps going.
		while (Thread.currentThread().equals(scrollThread) || scrollTitle) {
			try {
				callPaints();
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A hidden record ends its title thread; shown again, it gets a new one, which paint starts.
	 */
	protected void hideNotify() {
		scrollThread = null;
		scrollTitle = false;
	}

	protected void showNotify() {
		if (titleThread != null && scrollThread == null) {
			titleThread = new Thread(this);
			scrollThread = titleThread;
			load_thread = true;
		}
	}

	public int getHighlightedLinkUps() {
		return highlightedLinkUps;
	}

	public boolean isLinkUpShown() {
		return isLinkUpShown;
	}

	protected void keyPressed(int keyCode) {
		// Whatever the key does, the next paint redraws the body too, even while the title scrolls.
		dontReturn = true;

		if (appErrorStr != null) {
			if (MobiStatic.isDataConnectionProblem) {
				MobiStatic.isDataConnectionProblem = false;
				recordForm.midp.exitApp();
			} else
				cancelAlertMessage(recordForm);
			return;
		}
		int gameAction = getGameAction(keyCode);

		// Any key dismisses the alert, and that key press is consumed.
		if (alertShown) {
			alertShown = false;
			callPaints();
			return;
		}
		if (appErrorStr != null)
			return;
		Integer[] linkUps = recordData.getLinkUps();

		try {
			// FIRE coming from key 5 does not trigger the Next command.
			if (gameAction == FIRE && keyCode != KEY_NUM5) {
				recordForm.commandAction(MidpForm.NEXT);
				return;
			}

			if (gameAction == UP) {
				dontReturn = true;
				executeUpKeyEvent();
			} else if (gameAction == DOWN) {
				dontReturn = true;
				executeDownKeyEvent();
			} else if (keyCode == KEY_POUND) {
				// An out-of-range index here falls into the empty catch below.
				if (isLinkUpShown && linkUps[highlightedLinkUps] != null) {
					recordForm.executeNext(linkUps[highlightedLinkUps]);
				}
			} else if (keyCode == KEY_STAR) {
				recordForm.commandAction(MidpForm.BOOKMARK);
			}

		} catch (Exception e) {
		}
	}

	protected void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		switch (action) {
		case UP:
		case DOWN:
			this.keyPressed(keyCode);
		}
	}

	public void callPaints() {
		repaint();
		serviceRepaints();
	}

	private void executeUpKeyEvent() {
		// Scroll up only while the text sits above its start position. Otherwise, move the
		// highlight to the previous link.
		if ((yOffset - fontHeight * numTitleLines) < 0
				&& ((currentLinkUpLine < firstVisLineNum + numOfLinesPerPage
						- 4) || !isLinkUpShown || highlightedLinkUps == 0)) {
			yOffset = (short) (yOffset + fontHeight);
		} else if (highlightedLinkUps > 0) {
			highlightedLinkUps = highlightedLinkUps - 1;
		}
		resetVar();
		firstVisLineNum--;
	}

	private void resetVar() {
		currentFootNote = 0;
		isLinkUpShown = false;
		callPaints();
	}

	/* Handling key event */
	private void executeDownKeyEvent() {

		if (arrLines == null)
			return;
		// Scroll down while lines remain; otherwise step through the links. aCount 0 leaves no
		// link to step to.
		boolean lineTillScrollAllows = firstVisLineNum + numOfLinesPerPage - 2 <= arrLines.length;
		if (!lineTillScrollAllows
				|| (currentLinkUpLine < firstVisLineNum + headerHeightInLines
						+ 1 && aCount != 0 && isLinkUpShown)) {
			if (highlightedLinkUps < aCount - 1)
				highlightedLinkUps++;
			else if (lineTillScrollAllows
					&& highlightedLinkUps == aCount - 1)
				yOffset -= fontHeight;
		} else
			yOffset -= fontHeight;
		resetVar();
	}

	short prevFootNote = 0;

	void resetPaintVariables() {
		prevFootNote = 0;
		avoidSuperScriptCollision = 0;
		charCount = 0;
		halfFontHeight = 0;
		yPosition = 0;
		drawOnlyVisibleLines = 0;
		startOffsets = 0;
	}

	int avoidSuperScriptCollision = 0;

	int charCount;
	int halfFontHeight = 0;
	int yPosition = 0;
	int drawOnlyVisibleLines = 0;
	int widthOfDrawnChar;
	char ch;
	int xPosition;
	int yPos;
	short[] linkUpPos = null;
	int startOfLinkOfValues;
	int rectWidth;
	int rectHeight;
	int supscriptPosition;
	int yOffsetOfLastLine;
	
	/* ..................Displaying the Text................... */
	protected void paint(Graphics g) {

		// While the title scrolls, the repaint thread redraws only the title and returns at the
		// check below. A key press sets dontReturn so that one full repaint clears and redraws the
		// body.
		if (!scrollTitle || dontReturn) {
			g.setColor(0xffffff);
			g.fillRect(0, fontHeight + 2, width, getHeight());
			g.setColor(0, 0, 0);
			g.setFont(normal);
			setBackGroundImage(g);
		}
		resetPaintVariables();
		if (screenTitle != null && scrollThread == null)
			drawScreenTitle(g, screenTitle);
		else if (screenTitle != null && scrollThread != null && scrollTitle) {
			drawScreenTitle(g, screenTitle);
			if (!dontReturn)
				return;
			dontReturn = false;
		}
		int y = bold.getHeight() + 2;
		g.setClip(0, y, width, height - y);
		g.setColor(0);
		// the title leaves its bold font set; text before the first styled run is plain
		g.setFont(normal);
		drawOnlyVisibleLines = (firstVisLineNum < 0) ? 0 : firstVisLineNum;
		if (arrLines != null && drawOnlyVisibleLines > 0) {
			// Resume the character offset at the end of the line before the first drawn line, so
			// font lookups match the visible text.
			startOffsets = lineLength[drawOnlyVisibleLines - 1];
		}
		/*
		 * writing every char in the array in the screen in different fonts
		 * respectively
		 */
		for (int i = drawOnlyVisibleLines; arrLines != null && i < arrLines.length
				&& i < drawOnlyVisibleLines + numOfLinesPerPage + 1; i++) {
			charCount = 0;
			widthOfDrawnChar = 0;
			// yOffset goes negative as the text scrolls, so this gives the first visible line. For
			// example, yOffset -42 with fontHeight 14 gives 3.
			firstVisLineNum = (yOffset / fontHeight) * -1;
			while (charCount < arrLines[i].length()) {
				ch = arrLines[i].charAt(charCount++);

				/*
				 * a line break moves the offset to the end offset of the line,
				 * other chars increment the offset by 1
				 */

				if (ch == '\n') {
					// A line break jumps the offset to the line's recorded end.
					startOffsets = lineLength[i];
					continue;
				}
				setDataFont(g, startOffsets);
				xPosition = XOFFSET + widthOfDrawnChar;
				linkUpPos = recordData.getLinksUpsPosition();
				// linkUpPos holds link start offsets in its first half and end offsets in its
				// second. With a length of 6 and highlightedLinkUps 1, the start is at index 1 and
				// the end at index 4.
				startOfLinkOfValues = (linkUpPos.length / 2) + highlightedLinkUps;

				yPosition = yOffset + fontHeight * i;
				if ((g.getFont() == linkUps)
						&& (startOffsets >= linkUpPos[highlightedLinkUps] && startOffsets <= linkUpPos[startOfLinkOfValues])) {
					currentLinkUpLine = i;
					isLinkUpShown = true;
					g.setColor(0, 0xff, 0xff);

					rectWidth = g.getFont().stringWidth(ch + "");
					rectHeight = g.getFont().getHeight();

					g.fillRect(xPosition, yPosition, rectWidth, rectHeight);
					g.setColor(0x000000);
				}

				// charCount has already moved past ch. This looks back over the footnote digits
				// plus one more character to see whether a ':' comes before the number. With
				// footnote 12 and charCount 10, it checks index 7.
				supscriptPosition = charCount
						- (1 + String.valueOf(currentFootNote).length());
				/*
				 * avoiding IndexOutOfBounds exception when the supscriptPosition is less than zero
				 * */
				supscriptPosition = (supscriptPosition < 0) ? 0
						: supscriptPosition;

				if ((g.getFont() == footnotes)
						&& arrLines[i].charAt(supscriptPosition) != ':') {
					// A footnote carried over from the previous line is lowered by a full
					// fontHeight instead of half, so it does not collide.
					if (avoidSuperScriptCollision == 1) {
						halfFontHeight = fontHeight;
					} else {
						halfFontHeight = fontHeight / 2;
					}
					prevFootNote = 1;
					yPosition = yOffset + fontHeight * i + halfFontHeight;
				} else if (ch != ' ' && prevFootNote == 1) {
					yPosition = yOffset + fontHeight * i;
					if (avoidSuperScriptCollision == 1) {
						yPosition += fontHeight / 2;
					}
				} else {
					prevFootNote = 0;
					yPosition = yOffset + fontHeight * i + halfFontHeight;
				}
				g.drawChar(ch, xPosition, yPosition, Graphics.TOP | Graphics.LEFT);

				widthOfDrawnChar += g.getFont().stringWidth(ch + "");
				startOffsets++;
			}
			// Carry the footnote state into the next line.
			avoidSuperScriptCollision = (prevFootNote == 1) ? 1 : 0;
			if (startOffsets != lineLength[i])// reset the font for the data
												// at the current offset
				setDataFont(g, startOffsets);
			startOffsets = lineLength[i];
		}

		appErrorStr = (String) recordForm.midp.getHashtable().get("errorMessage");
		if (appErrorStr != null) {
			recordForm.clearCommands();
			if(!MobiStatic.isDataConnectionProblem)
				appErrorStr += " "	+ ResourceBundle.get("press_any_key_to_continue");
			showAlert(g, appErrorStr);
		}

		/* Displaying the alert Message */
		if (alertShown)
			showAlert(g, ResourceBundle.get("last_record") + " "
					+ ResourceBundle.get("press_any_key_to_continue"));
		if (titleThread != null && load_thread) {
			scrollTitle = true;
			load_thread = false;
			titleThread.start();
		}
	}

	private void setDataFont(Graphics g, int startOffsets) {
		int type = recordData.isExist(startOffsets);
		if (type != RecordData.NOTHING)
			setFont(g, type);

	}

	private void setFont(Graphics g, int fontType) {

		// type = 0 bold data of the record.
		// type = 1 italic data of the record.
		// type = 3 link ups.
		// type = 4 footnotes.

		switch (fontType) {
		case RecordData.BOLD:
			g.setFont(bold);
			break;
		case RecordData.ITALIC:
			g.setFont(italics);
			break;
		case RecordData.START_LINK:
			g.setColor(0, 0, 0xff);
			g.setFont(linkUps);
			break;
		case RecordData.FOOT_NOTE:
			currentFootNote++;
			g.setColor(0x83, 0x01, 0x76);
			g.setFont(footnotes);
			break;
		default:
			g.setColor(0);
			g.setFont(normal);
			break;

		}
	}

	private static int titleX = 10;

	private void drawScreenTitle(Graphics g, String title) {
		int adjust = bold.stringWidth("W") * 2;
		int imageHeight = 0;

		g.setClip(0, imageHeight, width, bold.getHeight() + 2);
		g.setColor(0xffffff);
		g.fillRect(0, imageHeight, width, bold.getHeight() + 2);
		g.setFont(bold);
		g.setColor(0);

		g.setClip(adjust, imageHeight, width - 2 * adjust, bold.getHeight() + 2);
		if (Thread.currentThread().equals(scrollThread) || load_thread
				|| scrollTitle) {
			g.drawString(screenTitle, titleX, imageHeight + 2, Graphics.TOP | Graphics.LEFT);
			// The title moves one pixel left per paint; once its right edge reaches the left clip
			// margin (titleX + width <= adjust), it jumps back to width - adjust. titleX is static,
			// so every RecordItem shares this position, and a record may start with it further left.
			titleX = titleX + bold.stringWidth(screenTitle) - adjust <= 0 ? width
					- adjust
					: --titleX;
		} else
			g.drawString(screenTitle, width / 2, imageHeight + 2, Graphics.TOP | Graphics.HCENTER);

	}

}
