/*
 * Fills each tile from one SimpleMovie, starting from the fixed placeholder and handing a
 * non-empty poster value to Glide, which loads the address MyApplication builds from it.
 */
package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.adapter.BaseItemAdapter;
import cn.com.peltetix.htapad.bean.SimpleMovie;

/**
 * Movies or recordings as tiles: poster (a placeholder when the player has none) and name.
 */
public class MovieListAdapter extends BaseItemAdapter<SimpleMovie> {

	public MovieListAdapter(Context context, List<SimpleMovie> list) {
		super(context, R.layout.imei_movie_item, list);
	}

	@Override
	public void initView(int position, View convertView, SimpleMovie movie) {
		ImageView poster = (ImageView) convertView.findViewById(R.id.iv_poster);
		// Set before the check, so a reused tile whose movie has no poster shows the placeholder
		// instead of another movie's image.
		poster.setImageResource(R.drawable.movie_poster);
		if (!TextUtils.isEmpty(movie.getBigPoster())) {
			// The placeholder stays in view while the poster loads.
			Glide.with(context).load(MyApplication.getInstance().getPosterUrl(movie.getBigPoster())).placeholder(R.drawable.movie_poster).into(poster);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(movie.getName());
	}
}
