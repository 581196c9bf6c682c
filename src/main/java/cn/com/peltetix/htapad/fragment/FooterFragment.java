/*
 * Builds the five footer items and keeps track of the selected one. reload fills footerList with
 * each item's white and yellow icons and sets a badge count only on position 2, from the number of
 * pushed movies. onCreateView binds that list to a grid adapter and selects the item remembered by
 * the application, or the one passed to createInstance when the remembered value is negative.
 * select updates the adapter, saves the choice in the application and tells the host if it
 * implements OnFooterItemClick.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Footer;
import cn.com.peltetix.htapad.imeiPlayer.adapter.ImeiFooterAdapter;
import cn.com.peltetix.htapad.notify.OnFooterItemClick;
import cn.com.peltetix.htapad.notify.ReloadNotify;

/**
 * HtMainActivity's footer: movie list, favourites, downloads, notifications and the remote console.
 * The downloads item's badge counts the pushed movies not yet seen; the host sets the console's
 * badge (1 while the player plays). A tap selects the item and tells the host.
 */
public class FooterFragment extends BaseEmptyFragment implements ReloadNotify {

    private static final String SELECTED = "SELECTED";
    /**
     * Index of the downloads item in the icon arrays of reload, and the only item given a badge
     * count.
     */
    static final int DOWNLOAD_POSITION = 2;

    public ImeiFooterAdapter mFooterAdapter;
    private final List<Footer> footerList = new ArrayList<Footer>();
    private OnFooterItemClick mOnFooterItemClick;

    public static FooterFragment createInstance(int selected) {
        FooterFragment footerFragment = new FooterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED, selected);
        footerFragment.setArguments(bundle);
        return footerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnFooterItemClick is still accepted; a tap then only
        // changes the selection.
        if (activity instanceof OnFooterItemClick) {
            mOnFooterItemClick = (OnFooterItemClick) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reload runs before any view exists, so mFooterAdapter is still null and only the list is
        // filled; onCreateView later wraps that same list.
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.flagment_imei_footer, container, false);
        GridView grid = (GridView) layout.findViewById(R.id.footer_grid);
        mFooterAdapter = new ImeiFooterAdapter(getActivity(), footerList, false);
        grid.setAdapter(mFooterAdapter);
        int selected = MyApplication.getInstance().getSelectedFooterMenu();
        // A negative saved value means nothing is remembered, so the argument wins. For example,
        // saved -1 with argument 3 selects item 3, while saved 1 selects item 1.
        mFooterAdapter.select(selected >= 0 ? selected : getArguments().getInt(SELECTED));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        return layout;
    }

    public void select(int position) {
        mFooterAdapter.select(position);
        // Saved in the application so that a newly created footer selects the same item.
        MyApplication.getInstance().setSelectedFooterMenu(position);
        if (mOnFooterItemClick != null) {
            mOnFooterItemClick.onFooterItemClick(position);
        }
    }

    @Override
    public void setPageNo(int pageNo) {
    }

    @Override
    public void reload() {
        // Index i pairs the two arrays and the loop runs over white, so the arrays must keep the
        // same length and order.
        int[] yellow = {R.drawable.tab_movie_y, R.drawable.tab_favorite_y, R.drawable.tab_3_y, R.drawable.tab_message_y, R.drawable.tab_4_y};
        int[] white = {R.drawable.tab_movie, R.drawable.tab_favorite, R.drawable.tab_3, R.drawable.tab_message, R.drawable.tab_4};
        // The list is cleared and rebuilt in place because the adapter holds this same list
        // object.
        footerList.clear();
        for (int i = 0; i < white.length; i++) {
            Footer f = new Footer();
            f.setWhite(white[i]);
            f.setYellow(yellow[i]);
            f.setMsgCount(i == DOWNLOAD_POSITION ? MyApplication.getInstance().getPushMovie().size() : 0);
            footerList.add(f);
        }
        // Null before onCreateView; after that, the grid is redrawn with the new counts.
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }
}
