/*
 * Shows a list of Ewatch players, one row per item, built from the item_ewatch layout through
 * BaseItemAdapter's initView hook. Each row prints the name and serial number and carries a
 * button. The button's tag is the row's Ewatch, so one shared click listener, set before rows are
 * bound, can tell which player was chosen.
 */
package cn.com.peltetix.htapad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.holder.ViewHolder;

import java.util.List;

public class EwatchListAdapter extends BaseItemAdapter<Ewatch> {

    private View.OnClickListener listener;

    /**
     * Starts at 0 and is replaced by setDefaultPlayerId; it is held as an Integer, so a null id
     * given by the caller is kept as null.
     */
    private Integer defaultPlayerId = 0;

    private boolean mobileFlag;

    public EwatchListAdapter(Context context, List<Ewatch> data) {
        super(context, R.layout.item_ewatch, data);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The item's id is narrowed to int before being widened back to long, so the row id is
        // always a value in int range.
        return getItem(position).getId().intValue();
    }

    /**
     * When refresh is false, the new id is only stored, and rows on screen keep their current look
     * until the list is next redrawn.
     */
    public void setDefaultPlayerId(Integer id, boolean refresh) {
        defaultPlayerId = id;
        if(refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * There is no redraw here, so the flag only affects rows bound after the call; set it before
     * the list is first shown.
     */
    public void setMobileFlag(boolean flag) {
        mobileFlag = flag;
    }

    @Override
    public void initView(int position, View convertView, Ewatch item) {
        TextView txt_ewatch_name = ViewHolder.get(convertView, R.id.txt_ewatch_name);
        txt_ewatch_name.setText(String.format("播放器:%s", item.getName()));
        TextView txt_ewatch_sn = ViewHolder.get(convertView, R.id.txt_ewatch_sn);
        txt_ewatch_sn.setText(String.format("序列号:%s", item.getSn()));
        if(mobileFlag) {
            txt_ewatch_sn.setVisibility(View.GONE);
        }
        Button button = ViewHolder.get(convertView, R.id.button);
        // The Ewatch is stored on the button so the shared listener can read it back from the
        // clicked view with getTag().
        button.setTag(item);
        if(listener != null) {
            button.setOnClickListener(listener);
        }
    }
}
