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
import cn.com.peltetix.htapad.imeiPlayer.model.FolderMusic;

/**
 * Music folders as tiles: name and path. The list is the caller's own: it adds pages to it and then notifies.
 */
public class FolderListAdapter extends BaseAdapter {

	public List<FolderMusic> list;
	private final LayoutInflater inflater;

	public FolderListAdapter(Context context, List<FolderMusic> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FolderMusic getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imei_music_item, parent, false);
		}
		FolderMusic item = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.music_folder);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getFolderName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(item.getFolderPath());
		return convertView;
	}
}
