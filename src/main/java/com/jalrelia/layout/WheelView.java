/*
 * A vertical picker that draws PageSource titles as a wheel: the current item sits in the centre
 * band, an optional label is to its right, and shadows fade at the top and bottom. The titles
 * around currentItem are laid out as one multi-line StaticLayout. scrollOffset shifts that layout
 * during a drag, and each whole item height scrolled moves currentItem and rebuilds the layouts.
 * The gesture detector, WheelGestureListener and WheelScrollHandler share the package-private
 * scroller, offsets and scroll methods. Refreshable listeners hear of each new current item, and
 * ToggleCallback listeners hear when scrolling starts and stops.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jalrelia.adapter.PageSource;
import com.jalrelia.adapter.Refreshable;
import com.jalrelia.adapter.ToggleCallback;
import com.zaltenor.bbs.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {
	/**
	 * Goes from opaque dark at the edge to transparent. Both shadows use these colours, in
	 * opposite orientations.
	 */
	private static final int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA,
			0x00AAAAAA };

	PageSource adapter = null;
	int currentItem = 0;
	private int itemWidth = 0;
	private int labelWidth = 0;
	private int visibleItems = 5;
	/**
	 * Zero means not known yet. getItemHeight fills it from the layout the first time it can, and
	 * the value is then kept.
	 */
	private int itemHeight = 0;

	boolean cyclic = false;

	private StaticLayout itemLayout;
	private StaticLayout labelLayout;
	private StaticLayout selectedLayout;
	private String label;

	private TextPaint itemPaint;
	private TextPaint labelPaint;

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	boolean scrolling;
	/**
	 * Pixels by which the item text is shifted from rest during a drag. clearLayouts resets it to
	 * 0.
	 */
	int scrollOffset;
	int lastScroll;

	private List changeListeners = new LinkedList();

	List scrollListeners = new LinkedList();

	Scroller scroller;

	private GestureDetector gestureDetector;

	private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(
			this);

	/**
	 * Message codes for scrollHandler. cancelScrollMessages removes both codes, so at most one
	 * scroll message is pending at a time.
	 */
	final int flingMessage = 0;

	private final int justifyMessage = 1;

	Handler scrollHandler = new WheelScrollHandler(this);

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Creates the paints and drawables on first call, so onDraw needs this to have run and calls
	 * it itself while itemWidth is 0. Item width is the longest title length times the rounded-up
	 * width of "0", plus 10: 4 characters at 20 px gives 90. The unconstrained width adds the
	 * label width and 20, plus 8 when there is a label; with no label, 90 becomes 110.
	 */
	private int measureWidth(int rawWidth, int mode) {
		int result;

		// Paints
		if (itemPaint == null) {
			itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
					| Paint.FAKE_BOLD_TEXT_FLAG);

			itemPaint.setTextSize(35f);
		}
		if (labelPaint == null) {
			labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
					| Paint.DITHER_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			labelPaint.setTextSize(35f);
			labelPaint.setShadowLayer(0.1f, 0, 0.1f, 0xFFC0C0C0);
		}

		// Drawables
		if (centerDrawable == null) {
			centerDrawable = getContext().getResources().getDrawable(
					R.drawable.wheel_val);
		}
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					shadowColors);
		}
		if (bottomShadow == null) {
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					shadowColors);
		}

		setBackgroundResource(R.drawable.wheel_bg);

		// calculate the width of the items
		int maxLength = getMaxTextLength();
		// With no adapter or no titles the item width is still 10, from the addition below.
		if (maxLength > 0) {
			itemWidth = (int) (maxLength * FloatMath.ceil(Layout
					.getDesiredWidth("0", itemPaint)));
		} else {
			itemWidth = 0;
		}
		itemWidth += 10; // make it some more

		labelWidth = 0;
		if (label != null && label.length() > 0) {
			labelWidth = (int) FloatMath.ceil(Layout.getDesiredWidth(label,
					labelPaint));
		}

		boolean recalculate = false;
		if (mode == MeasureSpec.EXACTLY) {
			result = rawWidth;
			recalculate = true;
		} else {
			result = itemWidth + labelWidth + 2 * 10;
			if (labelWidth > 0) {
				result += 2 * 4; // make it some more
			}

			// Check against our minimum width
			result = Math.max(result, getSuggestedMinimumWidth());

			if (mode == MeasureSpec.AT_MOST && rawWidth < result) {
				result = rawWidth;
				recalculate = true;
			}
		}

		// The inner width is the result less 28. It is split between item and label in the ratio
		// of their natural widths; for example, a result of 200 with item 90 and label 60 gives
		// 172, split as 103 and 69. With no label, the item takes the inner width plus 8, so an
		// exact 110 gives back 90.
		if (recalculate) {
			// recalculate width
			int pureWidth = result - 2 * 4 - 2 * 10;
			if (pureWidth <= 0) {
				itemWidth = labelWidth = 0;
			}
			if (labelWidth > 0) {
				double newWidthItems = (double) itemWidth * pureWidth
						/ (itemWidth + labelWidth);
				itemWidth = (int) newWidthItems;
				labelWidth = pureWidth - itemWidth;
			} else {
				itemWidth = pureWidth + 2 * 4;
			}
		}

		// Layouts are built only when there is positive item width to lay them out in.
		if (itemWidth > 0) {
			createLayouts(itemWidth, labelWidth);
		}

		return result;
	}

	/**
	 * Builds visibleItems/2+1 items on each side of the current one. With 5 visible items that is
	 * 7 lines, from currentItem-3 to currentItem+3. When useCurrentValue is false the current line is
	 * left blank because selectedLayout draws it. A null title still leaves its line, so the line
	 * count stays fixed.
	 */
	private String buildItemsText(boolean useCurrentValue) {
		StringBuilder itemsText = new StringBuilder();
		int addItems = visibleItems / 2 + 1;

		for (int i = currentItem - addItems; i <= currentItem + addItems; i++) {
			if (useCurrentValue || i != currentItem) {
				String itemText = getItemText(i);
				if (itemText != null) {
					itemsText.append(itemText);
				}
			}
			if (i < currentItem + addItems) {
				itemsText.append("\n");
			}
		}
		return itemsText.toString();
	}

	/**
	 * Long press is turned off so that holding a finger down and then moving still produces scroll
	 * events.
	 */
	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context);
	}

	// Moves the wheel by the given pixel delta and updates the current item
	final void doScroll(int delta) {
		int pos = 0;
		scrollOffset += delta;

		// count is the number of whole items the offset covers; a positive offset moves toward
		// earlier items. For example, height 50 and offset 120 give count 2 and newPos
		// currentItem−2. When cyclic, the position wraps: size 10 and newPos −3 give 7. During a
		// drag in non-cyclic mode, count is cut at either end so the wheel stops on the first or
		// last item. Outside a drag the position is clamped instead.
		int count = scrollOffset / getItemHeight();
		int newPos = currentItem - count;
		if (cyclic && adapter.getSize() > 0) {
			while (newPos < 0) {
				newPos += adapter.getSize();
			}
			pos = newPos % adapter.getSize();
		} else if (scrolling) {
			if (newPos < 0) {
				count = currentItem;
			} else if (newPos >= adapter.getSize()) {
				count = currentItem - adapter.getSize() + 1;
				pos = adapter.getSize() - 1;
			} else {
				pos = newPos;
			}
		} else {
			pos = Math.min(Math.max(newPos, 0), adapter.getSize() - 1);
		}

		// updateCurrentItem resets the offset, so keep it here
		int offset = scrollOffset;
		if (pos != currentItem) {
			updateCurrentItem(pos);
		} else {
			invalidate();
		}

		// Leaves only the part of an item not yet consumed; offset 120 with count 2 and height 50
		// leaves 20.
		scrollOffset = offset - getItemHeight() * count;
		// A positive offset larger than the view height is reduced modulo the height but kept
		// above it: height 250 and offset 600 become 350.
		if (scrollOffset > getHeight()) {
			scrollOffset = scrollOffset % getHeight() + getHeight();
		}
	}

	/**
	 * Does nothing with no adapter or an empty adapter. When cyclic, an out-of-range index wraps
	 * (size 10: −1 becomes 9, 12 becomes 2); otherwise it is ignored. A real change clears the
	 * layouts, which also zeroes scrollOffset, then notifies every change listener and redraws.
	 * The same index does nothing.
	 */
	final void updateCurrentItem(int newCurrentItem) {
		if (adapter == null || adapter.getSize() == 0)
			return;

		if (newCurrentItem < 0 || newCurrentItem >= adapter.getSize()) {
			if (cyclic) {
				while (newCurrentItem < 0) {
					newCurrentItem += adapter.getSize();
				}
				newCurrentItem %= adapter.getSize();
			} else
				return;
		}

		if (newCurrentItem != currentItem) {
			clearLayouts();

			currentItem = newCurrentItem;

			for (Iterator it = changeListeners.iterator(); it.hasNext();)
				((Refreshable) it.next()).refresh();
			invalidate();
		}
	}

	/**
	 * Each layout is rebuilt only when it is missing or wider than the width asked for; otherwise
	 * it is widened in place. During a drag the item layout includes the current line and no
	 * selected layout is kept. At rest, the current line is left blank in the item layout and
	 * drawn by selectedLayout in labelPaint instead. Text is right-aligned when a label follows
	 * and centred otherwise, with 15 px added between lines.
	 */
	private void createLayouts(int widthItems, int widthLabel) {
		if (itemLayout == null || itemLayout.getWidth() > widthItems) {
			itemLayout = new StaticLayout(buildItemsText(scrolling),
					itemPaint, widthItems, widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
							: Layout.Alignment.ALIGN_CENTER, 1.0f, 15, false);
		} else {
			itemLayout.increaseWidthTo(widthItems);
		}

		if (!scrolling
				&& (selectedLayout == null || selectedLayout.getWidth() > widthItems)) {
			String text = adapter != null ? adapter.getPageTitle(currentItem) : null;
			if (text == null)
				text = "";
			selectedLayout = new StaticLayout(text,
					labelPaint, widthItems,
					widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
							: Layout.Alignment.ALIGN_CENTER,
					1.0f, 15, false);
		} else if (scrolling) {
			selectedLayout = null;
		} else {
			selectedLayout.increaseWidthTo(widthItems);
		}

		if (widthLabel > 0) {
			if (labelLayout == null || labelLayout.getWidth() > widthLabel) {
				labelLayout = new StaticLayout(label, labelPaint,
						widthLabel, Layout.Alignment.ALIGN_NORMAL, 1.0f, 15,
						false);
			} else {
				labelLayout.increaseWidthTo(widthLabel);
			}
		}
	}

	/**
	 * Returns null when there is no adapter or it is empty, and for an index outside the adapter
	 * when not cyclic. When cyclic, the index wraps: size 5 turns −2 into 3 and 7 into 2.
	 */
	private String getItemText(int item) {
		if (adapter == null || adapter.getSize() == 0) {
			return null;
		}
		int itemCount = adapter.getSize();
		String itemName = null;

		if (item >= 0 && item < itemCount || cyclic) {
			while (item < 0) {
				item = itemCount + item;
			}
			int itemIndex = item % itemCount;
			itemName = adapter.getPageTitle(itemIndex);
		}

		return itemName;
	}

	/**
	 * The next draw rebuilds the layouts around currentItem, so the shift built up against the old
	 * layout is dropped too.
	 */
	private void clearLayouts() {
		itemLayout = null;
		selectedLayout = null;
		scrollOffset = 0;
	}

	/**
	 * Only the first call of a drag marks scrolling and tells each scroll listener to select.
	 */
	final void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (Iterator it = scrollListeners.iterator(); it.hasNext();) {
				((ToggleCallback) it.next()).select();
			}
		}
	}

	final void sendFlingMessage() {
		sendScrollMessage(flingMessage);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layouts are rebuilt on demand after clearLayouts. A view never measured with width has
		// itemWidth 0 and is measured against its current width first.
		if (itemLayout == null) {
			if (itemWidth == 0) {
				measureWidth(getWidth(), MeasureSpec.EXACTLY);
			} else {
				createLayouts(itemWidth, labelWidth);
			}
		}

		if (itemWidth > 0) {
			canvas.save();
			canvas.translate(10, -7);

			// draw items
			canvas.save();
			canvas.translate(0, -itemLayout.getLineTop(1) + scrollOffset);
			itemPaint.setColor(0xFF000000);
			itemPaint.drawableState = getDrawableState();
			itemLayout.draw(canvas);
			canvas.restore();

			labelPaint.setColor(0xF0000000);
			labelPaint.drawableState = getDrawableState();
			Rect bounds = new Rect();
			itemLayout.getLineBounds(visibleItems / 2, bounds);

			if (labelLayout != null) {
				canvas.save();
				canvas.translate(itemLayout.getWidth() + 8, bounds.top);
				labelLayout.draw(canvas);
				canvas.restore();
			}
			if (selectedLayout != null) {
				canvas.save();
				// The selected text moves with scrollOffset, so it stays level with the lines
				// around it.
				canvas.translate(0, bounds.top + scrollOffset);
				selectedLayout.draw(canvas);
				canvas.restore();
			}

			canvas.restore();
		}

		// The centre band is one item tall, and each shadow covers 1/visibleItems of the height.
		int center = getHeight() / 2;
		int offset = getItemHeight() / 2;
		centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
		centerDrawable.draw(canvas);

		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);

		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems,
				getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = measureWidth(widthSize, widthMode);

		int height;
		// Without an exact height, the height is item height times visibleItems, less 29, and no
		// less than the suggested minimum. An item height of 60 gives 271. It is 0 while no layout
		// exists and is capped by AT_MOST.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = 0;

			if (itemLayout != null) {
				height = Math.max(getItemHeight() * visibleItems
						- 7 * 2 - 15, getSuggestedMinimumHeight());
			}

			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Returns true for every event, so all touches are consumed even with no adapter. An ACTION_UP
	 * that the detector does not consume starts the snap to the nearest item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter != null) {
			if (!gestureDetector.onTouchEvent(event)
					&& event.getAction() == MotionEvent.ACTION_UP) {
				finishScrolling();
			}
		}
		return true;
	}

	/**
	 * A positive adapter.getMaximumLength() is used directly as the character count. Otherwise the
	 * longest title from currentItem-2 to currentItem+visibleItems-1, clamped to the adapter, sets
	 * the width.
	 */
	private int getMaxTextLength() {
		PageSource adapter = this.adapter;
		if (adapter == null) {
			return 0;
		}

		int adapterLength = adapter.getMaximumLength();
		if (adapterLength > 0) {
			return adapterLength;
		}

		String maxText = null;
		int addItems = visibleItems / 2;
		for (int i = Math.max(currentItem - addItems, 0); i < Math.min(
				currentItem + visibleItems, adapter.getSize()); i++) {
			String text = adapter.getPageTitle(i);
			if (text != null && (maxText == null || maxText.length() < text.length())) {
				maxText = text;
			}
		}

		return maxText != null ? maxText.length() : 0;
	}

	final int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		} else if (itemLayout != null && itemLayout.getLineCount() > 2) {
			itemHeight = itemLayout.getLineTop(2) - itemLayout.getLineTop(1);
			return itemHeight;
		}

		return getHeight() / visibleItems;
	}

	/**
	 * Pending messages are cancelled first, so a new fling or justify replaces any queued one.
	 */
	final void sendScrollMessage(int messageType) {
		cancelScrollMessages();
		scrollHandler.sendEmptyMessage(messageType);
	}

	final void cancelScrollMessages() {
		scrollHandler.removeMessages(flingMessage);
		scrollHandler.removeMessages(justifyMessage);
	}

	/**
	 * When more than half an item is showing, the target moves one item plus one pixel the other
	 * way, so the wheel settles on the neighbour. For example, height 50 turns an offset of 30
	 * into −21, while 20 stays 20. A remaining distance over 1 px starts the Scroller over it for
	 * 400 ms and queues a justify message; otherwise scrolling ends at once.
	 */
	final void finishScrolling() {
		if (adapter != null) {
			lastScroll = 0;

			int offset = scrollOffset;
			int itemHeight = getItemHeight();
			boolean needToIncrease = offset > 0 ? currentItem < adapter.getSize()
					: currentItem > 0;

			if ((cyclic || needToIncrease)
					&& Math.abs((float) offset) > (float) itemHeight / 2) {
				if (offset < 0) {
					offset += itemHeight + 1;
				} else {
					offset -= itemHeight + 1;
				}
			}

			if (Math.abs(offset) > 1) {
				scroller.startScroll(0, 0, 0, offset, 400);
				sendScrollMessage(justifyMessage);
			} else {
				stopScrolling();
			}
		}
	}

	/**
	 * Listeners are told to deselect only if a drag was in progress. The layouts are always
	 * cleared, so the next draw shows the current item through selectedLayout again.
	 */
	final void stopScrolling() {
		if (scrolling) {
			for (Iterator it = scrollListeners.iterator(); it.hasNext();) {
				((ToggleCallback)it.next()).deselect();
			}
			scrolling = false;
		}
		clearLayouts();
		invalidate();
	}

	// Public methods

	public final int getCurrentItem() {
		return currentItem;
	}

	public final void setCurrentItem(int index) {
		updateCurrentItem(index);
	}

	/**
	 * Stops the current scroller's animation at once; the replacement starts idle.
	 */
	public final void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public final void addChangingListener(Refreshable listener) {
		changeListeners.add(listener);
	}

	public final void addScrollingListener(ToggleCallback listener) {
		scrollListeners.add(listener);
	}

	/**
	 * currentItem is kept unchanged, so it applies to the new adapter as it stands.
	 */
	public final void setAdapter(PageSource adapter) {
		this.adapter = adapter;
		clearLayouts();// reset view
		invalidate();
	}

	/**
	 * Turns on wrapping for dragging, item text and updateCurrentItem. The layouts are cleared so
	 * the wrapped neighbours appear on the next draw.
	 */
	public final void setCyclic() {
		cyclic = true;
		invalidate();
		clearLayouts();
	}
}
