package kasa;

import java.math.BigDecimal;

/**
 * One reading of the scale: the weight in kg (null when the scale sent none) and its state.
 */
public class Scale {
	public static final char STATE_STABLE = 'S';
	public static final char STATE_UNSTABLE = 'U';
	public static final char STATE_OVERWEIGHT = 'O';
	public static final char STATE_UNDERWEIGHT = 'L';

	private final BigDecimal weight;
	private final char state;

	public Scale(BigDecimal weight, char state) {
		this.weight = weight;
		this.state = state;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public boolean isStable() {
		return state == STATE_STABLE;
	}

	public boolean isUnstable() {
		return state == STATE_UNSTABLE;
	}

	public boolean isOverweight() {
		return state == STATE_OVERWEIGHT;
	}

	public boolean isUnderweight() {
		return state == STATE_UNDERWEIGHT;
	}
}
