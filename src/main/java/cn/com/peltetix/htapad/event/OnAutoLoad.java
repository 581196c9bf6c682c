package cn.com.peltetix.htapad.event;

import android.widget.AbsListView;

/**
 * A list's scroll listener that asks for the next page once: when the list comes to rest with its
 * last row shown.
 */
public class OnAutoLoad implements AbsListView.OnScrollListener {

    public interface OnAutoLoadCallBack {
        void execute(String event);
    }

    public static final String EVENT_END_REACHED = "END_REACHED";

    private final OnAutoLoadCallBack callBack;
    private boolean atEnd = false;

    public OnAutoLoad(OnAutoLoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && atEnd) {
            callBack.execute(EVENT_END_REACHED);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
