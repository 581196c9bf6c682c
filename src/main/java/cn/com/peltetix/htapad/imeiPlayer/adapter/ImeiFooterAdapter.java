/*
 * Draws one footer row per Footer from the current selection and each footer's count. select()
 * stores the position and calls notifyDataSetChanged(), so every visible row redraws its icon and
 * badge.
 */
package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Footer;

/**
 * The footer's tabs: the selected one shows its yellow icon, the others their white one, and a
 * tab with news shows its count on a badge.
 */
public class ImeiFooterAdapter extends BaseAdapter {

	public List<Footer> footerList;
	private final LayoutInflater inflater;
	/**
	 * Index into footerList; nothing checks the range, so a position past the end leaves no row
	 * selected.
	 */
	private int selected = 0;

	public ImeiFooterAdapter(Context context, List<Footer> footerList, boolean isVertical) {
		this.inflater = LayoutInflater.from(context);
		this.footerList = footerList;
	}

	public void select(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public void setSelection(int position) {
		select(position);
	}

	public int getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return footerList.size();
	}

	@Override
	public Object getItem(int position) {
		return footerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imei_footer_item, parent, false);
		}
		Footer footer = footerList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.footer_icon);
		TextView badge = (TextView) convertView.findViewById(R.id.footer_badge);
		icon.setImageResource(position == selected ? footer.getYellow() : footer.getWhite());
		// The row's selected state drives any state-dependent drawables in the layout, alongside
		// the icon swap.
		convertView.setSelected(position == selected);
		badge.setVisibility(footer.getMsgCount() > 0 ? View.VISIBLE : View.GONE);
		// The text is set even when the badge is hidden: a count of 3 shows a visible "3", and a
		// count of 0 writes "0" but stays gone.
		badge.setText(String.valueOf(footer.getMsgCount()));
		return convertView;
	}
}
