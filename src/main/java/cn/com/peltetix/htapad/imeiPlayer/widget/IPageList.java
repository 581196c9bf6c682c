package cn.com.peltetix.htapad.imeiPlayer.widget;

/**
 * A list that loads its items page by page: it asks its listener for more when scrolled to its
 * end, until it is told that there are no more.
 */
public interface IPageList {

	interface OnPageListener {
		/** The list was scrolled to its end: load the next page. */
		void onLoadMoreItems();
	}

	/** A load is under way: ask for nothing until the items change. */
	void startLoad();

	/** The load ended; with noMore, the list asks for no further pages. */
	void finishLoading(boolean noMore);

	void setOnPageListener(OnPageListener listener);
}
