/*
 * Stands in for the gesture-lock library com.wujay.fund, which no registry serves: a 3x3 grid of
 * points that the finger joins. The points passed, numbered 1 to 9 row by row, make the code;
 * when the finger lifts, verify mode compares it with the password.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GestureDrawline extends View {

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private final List<Integer> passed = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fingerX, fingerY;
	private boolean drawing;

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStrokeWidth(8);
	}

	private float centerX(int point) {
		return (point % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int point) {
		return (point / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			passed.clear();
			drawing = true;
		case MotionEvent.ACTION_MOVE:
			for (int point = 0; point < 9; point++) {
				if (!passed.contains(point) && Math.hypot(fingerX - centerX(point), fingerY - centerY(point)) < radius()) {
					passed.add(point);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!passed.isEmpty()) {
				StringBuilder code = new StringBuilder();
				for (int point : passed) {
					code.append(point + 1);
				}
				callBack.onGestureCodeInput(code.toString());
				if (isVerify && code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else if (isVerify) {
					callBack.checkedFail();
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	void clear() {
		passed.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int point = 0; point < 9; point++) {
			paint.setColor(passed.contains(point) ? Color.rgb(30, 136, 229) : Color.LTGRAY);
			canvas.drawCircle(centerX(point), centerY(point), radius() / 2, paint);
		}
		paint.setColor(Color.rgb(30, 136, 229));
		for (int i = 1; i < passed.size(); i++) {
			canvas.drawLine(centerX(passed.get(i - 1)), centerY(passed.get(i - 1)), centerX(passed.get(i)), centerY(passed.get(i)), paint);
		}
		if (drawing && !passed.isEmpty()) {
			int last = passed.get(passed.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
	}
}
