package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.adapter.BaseItemAdapter;
import cn.com.peltetix.htapad.imeiPlayer.fragment.HomeFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.model.Photos;

/**
 * The NAS's photos as tiles: once logged in to the NAS (token set), each shows the thumbnail the
 * NAS serves for that token; before, a placeholder.
 */
public class PhotoListAdapter extends BaseItemAdapter<Photos> {

	public String token = "";

	public PhotoListAdapter(Context context, List<Photos> list) {
		super(context, R.layout.imei_photo_item, list);
	}

	@Override
	public void initView(int position, View convertView, Photos photo) {
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo);
		image.setImageResource(R.drawable.photo_placeholder);
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(photo.getThumbUrl())) {
			String url = "http://" + HomeFragment.connectIp + NASFragment.NAS_GET_THUMB_IMG + "?token=" + token
					+ "&thumb-url=" + photo.getThumbUrl();
			Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.photo_placeholder).into(image);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(photo.getName());
	}
}
