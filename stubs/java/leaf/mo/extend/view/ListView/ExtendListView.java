// Stand-in for the leaf.mo list: one header row that refreshes when pulled or tapped, and load-more at the end.
package leaf.mo.extend.view.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class ExtendListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PULL = "下拉或点击刷新";
	private OnRefreshListener listener;
	private TextView header;
	private boolean busy;
	private float downY;

	public ExtendListView(Context context) {
		this(context, null);
	}

	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setText(PULL);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	private void refresh() {
		if (listener != null && !busy) {
			busy = true;
			header.setText("正在刷新...");
			listener.onRefresh();
		}
	}

	public void hideExtend() {
		busy = false;
		header.setText(PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getAction() == MotionEvent.ACTION_UP && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > getHeight() / 5)
			refresh();
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null && !busy
				&& getLastVisiblePosition() >= getCount() - 1) {
			busy = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
