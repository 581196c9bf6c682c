/*
 * Lists each downloaded movie as one notification row with a title, a message and a short time
 * stamp. onAttach stores the activity before onCreateView builds the list view and its adapter
 * from MyApplication's downloaded-movie list. reload rebuilds the adapter from a fresh list, which
 * is how new downloads appear. NotifiAdapter recycles row views through a holder kept in each
 * row's tag.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.NotificationItem;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.MyDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends BaseEmptyFragment implements ReloadNotify {
    private static final String TAG = "NotificationFragment";
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so the database
     * helper gets a non-null context.
     */
    private Context context;

    private MyDBHelper dbHelper;
    private SQLiteDatabase db = null;

    private ListView notiListView;
    private NotifiAdapter notifiAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        dbHelper = new MyDBHelper(context);
        notiListView = (ListView) view.findViewById(R.id.gvnoti_list);
        // The adapter gets a snapshot taken now; later downloads show up only after reload.
        notifiAdapter = new NotifiAdapter(getActivity(), getNotiList());
        notiListView.setAdapter(notifiAdapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void insertDataTest() {
        db = dbHelper.getWritableDatabase();
        for (int i = 0; i < 10; i++) {
            db.execSQL("insert into down_list(mov_id,mov_name,down_time) values(?,?,?)",
                    new Object[]{i, "影片" + i, "2016/02/02"});
        }
        db.close();
    }

    private List<NotificationItem> getNotiList() {
        List<NotificationItem> list = new ArrayList<>();
        // Month and day, then 24-hour time with no year, so rows from different years look alike.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // One row per downloaded movie: the title is the movie name, the message embeds that name
        // in a fixed download-finished text, and the time is the formatted download date.
        List<Movie> lsMov = MyApplication.getInstance().getDownedMovie();
        for (Movie mov : lsMov) {
            list.add(new NotificationItem(mov.getName(), "影片《" + mov.getName() + "》下载完成",
                    sdf.format(mov.getDownloadDate())));
        }

        return list;
    }

    @Override
    public void reload() {
        // Swaps in a new adapter instead of updating the old list. It reads notiListView, so it
        // needs onCreateView to have run first.
        notifiAdapter = new NotifiAdapter(getActivity(), getNotiList());
        notiListView.setAdapter(notifiAdapter);
        notifiAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPageNo(int pageNo) {

    }


    class NotifiAdapter extends BaseAdapter {
        private Context context = null;
        private List<NotificationItem> notiList = null;
        private LayoutInflater inflater = null;
        /**
         * Shared across getView calls and only meaningful for the row being bound in the current
         * call.
         */
        private MyViewholder viewHolder = null;

        public NotifiAdapter(Context context, List<NotificationItem> notiList) {
            this.context = context;
            this.notiList = notiList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return notiList == null ? 0 : notiList.size();
        }

        @Override
        public Object getItem(int position) {
            return notiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when no recycled one is offered; its holder is
            // stored in the tag so later reuse skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.noti_item, null);
                viewHolder = new MyViewholder();
                viewHolder.tvMovName = (TextView) convertView.findViewById(R.id.tv_movname);
                viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_downtime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewholder) convertView.getTag();
            }
            NotificationItem item = notiList.get(position);

            viewHolder.tvDate.setText(item.getNotiTime());
            viewHolder.tvInfo.setText(item.getNotifiContent());
            viewHolder.tvMovName.setText(item.getNotifiTitle());
            return convertView;
        }

        class MyViewholder {
            TextView tvMovName;
            TextView tvInfo;
            TextView tvDate;
        }
    }
}
