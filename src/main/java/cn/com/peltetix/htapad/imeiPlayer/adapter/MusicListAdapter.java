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
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;

/**
 * Songs as tiles: name and singer. The list is the caller's own: it adds pages to it and then notifies.
 */
public class MusicListAdapter extends BaseAdapter {

	public List<MusicInfo> list;
	private final LayoutInflater inflater;

	public MusicListAdapter(Context context, List<MusicInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MusicInfo getItem(int position) {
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
		MusicInfo item = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.music_song);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getSongName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(item.getSinger());
		return convertView;
	}
}
