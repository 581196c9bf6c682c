package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.adapter.BaseItemAdapter;
import cn.com.peltetix.htapad.imeiPlayer.model.FolderMusic;

/**
 * Music folders as tiles: name and path. The list is the caller's own: it adds pages to it and then notifies.
 */
public class FolderListAdapter extends BaseItemAdapter<FolderMusic> {

	public FolderListAdapter(Context context, List<FolderMusic> list) {
		super(context, R.layout.imei_music_item, list);
	}

	@Override
	public void initView(int position, View convertView, FolderMusic item) {
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.music_folder);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getFolderName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(item.getFolderPath());
	}
}
