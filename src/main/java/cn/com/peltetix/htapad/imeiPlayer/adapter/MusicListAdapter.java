package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.adapter.BaseItemAdapter;
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;

/**
 * Songs as tiles: name and singer. The list is the caller's own: it adds pages to it and then notifies.
 */
public class MusicListAdapter extends BaseItemAdapter<MusicInfo> {

	public MusicListAdapter(Context context, List<MusicInfo> list) {
		super(context, R.layout.imei_music_item, list);
	}

	@Override
	public void initView(int position, View convertView, MusicInfo item) {
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.music_song);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getSongName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(item.getSinger());
	}
}
