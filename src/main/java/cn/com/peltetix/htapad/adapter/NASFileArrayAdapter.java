/*
 * Binds NASFileListItem rows for browsing a NAS folder: name, size text, date, a lock icon for
 * encrypted files, an optional selection checkbox and an icon. The checkbox writes its state into
 * the row's NASFileItem and then calls onFileSelected on the context, which must implement
 * NAS_FILE_SELECTED. The icon is first a local drawable named by the item's image. Then, if the
 * file has a thumbnail path, Glide replaces it with an image fetched from the NAS, using the
 * address and token kept in NASFragment's static fields.
 */
package cn.com.peltetix.htapad.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.notify.NAS_FILE_SELECTED;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * 浏览NAS的适配器
 */
public class NASFileArrayAdapter extends ArrayAdapter<NASFileListItem> {
    private Context context;
    private int id;
    /**
     * This is the same list that was handed to the ArrayAdapter superclass, so changes made
     * through either one show in both.
     */
    public List<NASFileListItem> NASFileListItems;
    private boolean showCbx;

    public boolean isShowCbx() {
        return showCbx;
    }

    /**
     * No redraw is triggered here; call notifyDataSetChanged afterwards so visible rows show or
     * hide their checkboxes.
     */
    public void setShowCbx(boolean showCbx) {
        this.showCbx = showCbx;
    }

    public NASFileArrayAdapter(Context context, int textViewResourceId, List<NASFileListItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        id = textViewResourceId;
        NASFileListItems = objects;
        showCbx = false;
    }

    @Override
    public NASFileListItem getItem(int i) {
        // Reads straight from the shared list, so an index outside the list throws rather than
        // returning null.
        return NASFileListItems.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(ImageLoader.TAG, "getView() called with: " + "position = [" + position + "], convertView = [" + convertView + "], parent = [" + parent + "]");
        View v = convertView;
        // Only a fresh row is inflated; a recycled view is reused as is, so each field below must
        // be set again for this position.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }

        final NASFileListItem item = NASFileListItems.get(position);// 得到当前显示块
        if (item != null) {
            TextView tvName = (TextView) v.findViewById(R.id.tvname);
            TextView tvData = (TextView) v.findViewById(R.id.tv_item);
            TextView tvDate = (TextView) v.findViewById(R.id.TextViewDate);
            CheckBox cbx = (CheckBox)v.findViewById(R.id.chk_nasfile);
            final ImageView img_lock = (ImageView)v.findViewById(R.id.img_lock);
            final ImageView img_showcbx = (ImageView)v.findViewById(R.id.img_showcbx);
            img_showcbx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // The listener is replaced before setChecked runs below. On a recycled view, the old
            // listener would otherwise fire for the new value and write this row's checked state
            // into the previous row's item.
            cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    NASFileListItems.get(position).getNasFileItem().setChecked(isChecked);
                }
            });

            // A row is shown locked exactly when its NASFileItem reports isCrypted; both branches
            // set visibility, so a recycled row never keeps a stale lock.
            img_lock.setVisibility(NASFileListItems.get(position).getNasFileItem().isCrypted() ? View.VISIBLE : View.GONE);
            cbx.setChecked(NASFileListItems.get(position).getNasFileItem().isChecked());
            if(showCbx) {
                cbx.setVisibility(View.VISIBLE);
            }
            else  {
                cbx.setVisibility(View.GONE);
            }

            // A checkbox click toggles the checked state first, and only then calls onClick. By
            // the time onFileSelected runs, the item's checked flag already holds the new value.
            cbx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    ((NAS_FILE_SELECTED)context).onFileSelected();
                }
            });
            ImageView icon = (ImageView) v.findViewById(R.id.fd_Icon1);
            // The image name becomes a resource path, e.g. "folder" gives "drawable/folder".
            // getIdentifier returns 0 when no such drawable exists, and getDrawable(0) then throws
            // Resources.NotFoundException.
            String uri = "drawable/" + item.getImage();
            int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
            Drawable image =  context.getResources().getDrawable(imageResource);
            // A recycled view may still wait for the previous row's thumbnail; it is cancelled
            // first (clearing it empties the view), so it cannot land on this row later.
            Glide.clear(icon);
            // The local drawable stays as a placeholder while the thumbnail loads, and stays for
            // good when the file has no thumbnail.
            icon.setImageDrawable(image);
            // NASFileItem starts thumbImgUrl as "", so items that were never given a thumbnail
            // path send no request at all.
            if(!TextUtils.isEmpty(NASFileListItems.get(position).getNasFileItem().getThumbImgUrl())) {
                // The builder percent-encodes both query values, so a thumbnail path holding
                // spaces, '&' or '/' still arrives as one parameter.
                String url = HttpUrl.get("http://" + NASFragment.connectIp + NASFragment.NAS_GET_THUMB_IMG).newBuilder().addQueryParameter("token", NASFragment.token)
                        .addQueryParameter("thumb-url", NASFileListItems.get(position).getNasFileItem().getThumbImgUrl()).build().toString();
                // Glide caches by the full URL, and that URL includes the token. A new token gives
                // a new cache key, so thumbnails are downloaded again after the token changes.
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(icon);
            }

            // Each text view is null-checked, so a layout passed as textViewResourceId may leave
            // out any of these three views.
            if (tvName != null) {
                tvName.setText(item.getName());
            }
            if (tvData != null) {
                tvData.setText(item.getData());
            }
            if (tvDate != null) {
                tvDate.setText(item.getDate());
            }
        }
        return v;
    }
}
