package com.jalrelia.adapter;

/**
 * Page numbers min..max for a WheelView; index 0 is min.
 */
public final class NumericWheelAdapter implements PageSource {
	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getSize() {
		return max - min + 1;
	}

	/**
	 * WheelView reads this as the widest label, in characters.
	 */
	@Override
	public int getMaximumLength() {
		return String.valueOf(max).length();
	}

	@Override
	public String getPageTitle(int index) {
		if (index < 0 || index >= getSize()) {
			return null;
		}
		return String.valueOf(min + index);
	}
}
