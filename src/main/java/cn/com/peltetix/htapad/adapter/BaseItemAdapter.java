package cn.com.peltetix.htapad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, each row inflated from one layout; subclasses fill a row
 * in initView. The list is the caller's own: callers may change it and then notify.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

	protected Context context;
	protected int layoutId;
	public List<T> list;

	public BaseItemAdapter(Context context, int layoutId, List<T> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		initView(position, convertView, getItem(position));
		return convertView;
	}

	/** Shows item in the row view convertView. */
	public abstract void initView(int position, View convertView, T item);
}
