package cn.com.peltetix.htapad.imeiPlayer.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid that pages: when its last item shows, it asks its OnPageListener for the next page once,
 * and asks again only after its items changed, until finishLoading(true).
 */
public class PageGridView extends GridView implements IPageList {

	private OnPageListener onPageListener;
	private ListAdapter pageAdapter;
	private boolean loading = false;
	private boolean noMore = false;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			loading = false;
		}
	};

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
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		if (loading || noMore || onPageListener == null) {
			return;
		}
		loading = true;
		onPageListener.onLoadMoreItems();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pageAdapter != null) {
			pageAdapter.unregisterDataSetObserver(observer);
		}
		pageAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void startLoad() {
		loading = true;
		noMore = false;
	}

	@Override
	public void finishLoading(boolean noMore) {
		loading = false;
		this.noMore = noMore;
	}

	@Override
	public void setOnPageListener(OnPageListener listener) {
		onPageListener = listener;
	}
}
