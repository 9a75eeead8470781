// Stand-in for HoloGraphLibrary, which is not served anywhere: a view that draws its slices as a
// pie, each slice's angle in proportion to its value, and animates them to their goal values.
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class PieGraph extends View {
	private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private long duration = 300;
	private Interpolator interpolator;
	private ValueAnimator animator;

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public ArrayList<PieSlice> getSlices() {
		return slices;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void animateToGoalValues() {
		if (animator != null) {
			animator.cancel();
		}
		final ArrayList<PieSlice> animated = new ArrayList<PieSlice>(slices);
		final float[] start = new float[animated.size()];
		for (int i = 0; i < start.length; i++) {
			start[i] = animated.get(i).getValue();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				for (int i = 0; i < start.length; i++) {
					PieSlice slice = animated.get(i);
					slice.setValue(start[i] + (slice.getGoalValue() - start[i]) * f);
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (PieSlice slice : slices) {
			total += Math.max(slice.getValue(), 0);
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		float angle = -90;
		for (PieSlice slice : slices) {
			float sweep = 360 * Math.max(slice.getValue(), 0) / total;
			paint.setColor(slice.getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}
}
