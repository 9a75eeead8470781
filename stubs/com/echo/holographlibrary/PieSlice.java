// Stand-in for HoloGraphLibrary, which is not served anywhere: one slice of a PieGraph.
package com.echo.holographlibrary;

public class PieSlice {
	private int color;
	private float value;
	private float goalValue;

	/** The graph draws no titles, so the title is not kept. */
	public void setTitle(String title) {
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getGoalValue() {
		return goalValue;
	}

	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}
}
