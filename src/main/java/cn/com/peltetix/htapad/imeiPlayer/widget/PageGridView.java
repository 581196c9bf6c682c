package cn.com.peltetix.htapad.imeiPlayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A grid that pages: when its last item shows, it asks its OnPageListener for the next page, once
 * for each number of items it holds (an empty page asks no more), until finishLoading(true).
 */
public class PageGridView extends GridView implements IPageList {

	private OnPageListener onPageListener;
	/** The item count at the last ask (or at startLoad), -1 when it may ask at any count. */
	private int askedAt = -1;
	private boolean noMore = false;

	public PageGridView(Context context) {
		super(context);
		init();
	}

	public PageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore(totalItemCount);
				}
			}
		});
	}

	private void loadMore(int count) {
		if (noMore || onPageListener == null || count == askedAt) {
			return;
		}
		askedAt = count;
		onPageListener.onLoadMoreItems();
	}

	@Override
	public void startLoad() {
		askedAt = getCount();
		noMore = false;
	}

	@Override
	public void finishLoading(boolean noMore) {
		this.noMore = noMore;
		if (!noMore) {
			askedAt = -1;
		}
	}

	@Override
	public void setOnPageListener(OnPageListener listener) {
		onPageListener = listener;
	}
}
