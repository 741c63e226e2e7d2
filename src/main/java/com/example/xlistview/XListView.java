/*
 * Grows a zero-height header as the finger drags down at the top of the list and turns a release
 * past 60 dp into a refresh. A footer, present only after setPullLoadEnable(true), loads more on a
 * tap or after an upward drag at the list's end that is longer than the header height. The
 * mRefreshing and mLoading flags block repeat calls until the owner calls stopRefresh or
 * stopLoadMore when its work ends.
 */
package com.example.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header, which takes position 0, and a load-more footer.
 * Pulling the header down past its height and letting go refreshes; a tap on the footer, or a
 * pull up at the end of the list, loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private final int mHeaderHeight;
	private final TextView mHeaderText;
	private final TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mRefreshing, mLoading;
	private float mLastY, mPullUp;
	private String mRefreshTime = "";

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The release threshold in pixels, for example 120 at density 2.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mHeaderHeight / 3, 0, mHeaderHeight / 3);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Clamped so an upward drag never makes the height negative.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!mLoading && mListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top and while not refreshing, a downward move, or any move while the header
			// is open, resizes the header; returning true keeps the list itself from scrolling.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || getHeaderHeight() > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderText.setText((getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新")
						+ (mRefreshTime.length() > 0 ? "\n最近更新: " + mRefreshTime : ""));
				return true;
			}
			// getCount includes the header and footer, so this holds when the last row, or the
			// footer if added, is on screen; mPullUp sums the upward travel.
			if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				mPullUp -= deltaY;
			}
			break;
		default:
			// Reached on lift, on cancel and on other actions. For example, a 130 px header
			// against a 120 px threshold starts a refresh and snaps back to 120.
			if (!mRefreshing && getHeaderHeight() > mHeaderHeight && mListener != null) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderText.setText("正在刷新...");
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (mPullUp > mHeaderHeight && getFooterViewsCount() > 0) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
