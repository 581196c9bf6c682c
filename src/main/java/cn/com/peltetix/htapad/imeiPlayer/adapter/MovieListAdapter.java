package cn.com.peltetix.htapad.imeiPlayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.SimpleMovie;

/**
 * Movies or recordings as tiles: poster (a placeholder when the player has none) and name.
 */
public class MovieListAdapter extends BaseAdapter {

	public List<SimpleMovie> list;
	private final Context context;
	private final LayoutInflater inflater;

	public MovieListAdapter(Context context, List<SimpleMovie> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SimpleMovie getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imei_movie_item, parent, false);
		}
		SimpleMovie movie = list.get(position);
		ImageView poster = (ImageView) convertView.findViewById(R.id.iv_poster);
		poster.setImageResource(R.drawable.movie_poster);
		if (!TextUtils.isEmpty(movie.getBigPoster())) {
			Glide.with(context).load(MyApplication.getInstance().getRemoteRequestInfoGet(movie.getBigPoster())).placeholder(R.drawable.movie_poster).into(poster);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(movie.getName());
		return convertView;
	}
}
