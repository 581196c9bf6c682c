/*
 * Shows the bottom tab bar as a grid of icon items built from drawables, each carrying the count
 * of pushed movies. reload, run from onCreate, fills footerList before onCreateView builds the
 * adapter over that same list. The initial selection comes from the "SELECTED" argument, then the
 * app's saved menu index, then the first item. Taps, and the public select, mark the item and
 * forward its position to the host activity when it implements OnFooterItemClick.
 */
package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Footer;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.fragment.BaseEmptyFragment;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.adapter.ImeiFooterAdapter;
import cn.com.peltetix.htapad.notify.OnFooterItemClick;
import cn.com.peltetix.htapad.notify.ReloadNotify;

import java.util.ArrayList;
import java.util.List;

public class ImeiFooterFragment extends BaseEmptyFragment implements ReloadNotify {

	/**
	 * Argument keys written by createInstance and read back in onCreateView.
	 */
	private static final String SELECTED = "SELECTED";
	private static final String LAYOUT_TYPE = "LAYOUT_TYPE";
	public static final String TAG = "FooterFragment";

	GridView mFooterGrid;
	private ImeiMainActivity mActivity;
	OnFooterItemClick mOnFooterItemClick;
	/**
	 * Passed to ImeiFooterAdapter so it can draw items for the one-column vertical layout.
	 */
	Boolean mIsVerticalLayout = false;

	private List<Footer> footerList = new ArrayList<Footer>();
	public ImeiFooterAdapter mFooterAdapter;

	int selected = 0;

	// --------------------------------------------------------------
	// Fragment Subroutines
	// --------------------------------------------------------------

	public static final ImeiFooterFragment createInstance(int selected) {
		ImeiFooterFragment footerFragment = new ImeiFooterFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(SELECTED, selected);
		footerFragment.setArguments(bundle);

		return footerFragment;
	}

	/**
	 * Same as the one-argument form plus LAYOUT_TYPE; without it onCreateView defaults to the
	 * horizontal layout.
	 */
	public static final ImeiFooterFragment createInstance(int selected, boolean isVertical) {
		ImeiFooterFragment footerFragment = new ImeiFooterFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(SELECTED, selected);
		bundle.putBoolean(LAYOUT_TYPE, isVertical);
		footerFragment.setArguments(bundle);

		return footerFragment;
	}

	public ImeiFooterFragment() {
		// Default Empty Constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ImeiMainActivity; the click listener is optional and stays null if
		// the host does not implement OnFooterItemClick.
		mActivity = (ImeiMainActivity) activity;
		if (activity instanceof OnFooterItemClick) {
			this.mOnFooterItemClick = (OnFooterItemClick) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so footerList is filled while mFooterAdapter is still null.
		reload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.flagment_imei_footer, container, false);
		mFooterGrid = (GridView) layout.findViewById(R.id.footer_grid);
		// Five columns with the NAS tab, four without, matching the number of items reload adds.
		if(ImeiMainActivity.isShowNas){
			mFooterGrid.setNumColumns(5);
		}else{
			mFooterGrid.setNumColumns(4);
		}
		

		Bundle bundle = getArguments();
		// getInt yields 0 when the key is absent, so selectID stays -1 only if reading the
		// arguments throws.
		int selectID = -1;
		try {
			selectID = bundle.getInt(SELECTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Vertical mode overrides the column count with one column, removes spacing and stretches
		// the container to fill its parent.
		if (bundle.getBoolean(LAYOUT_TYPE, false)) {
			int V_SPACE = 0,H_SPACE = 0;
			mFooterGrid.setNumColumns(1);
			mIsVerticalLayout = true;
			LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.footer_layout);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			mFooterGrid.setVerticalSpacing(V_SPACE);
			mFooterGrid.setHorizontalSpacing(H_SPACE);
		}else{
			mIsVerticalLayout = false;
		}

		mFooterAdapter = new ImeiFooterAdapter(getActivity(),footerList,this.mIsVerticalLayout);
		mFooterGrid.setFocusableInTouchMode(true);
		mFooterGrid.setFocusable(true);
		mFooterGrid.setAdapter(mFooterAdapter);

		/**
		 * 判断当前选中项：
		 * 1。在执行本方法时，检查传入参数是否大于等于0，如是，则选中对应项
		 * 2.否则，在检查APP所保存的记录值。进行选中
		 * 3.否则，选中第一项。
		 */
		if (selectID >= 0) {
			mFooterAdapter.select(selectID);
		} else {
			int selected = MyApplication.getInstance().getSelectedFooterMenu();
			// The saved index is used only if it is within the current item count.
			if (selected >= 0 && selected < footerList.size()) {
				mFooterAdapter.select(selected);
			} else {
				mFooterAdapter.setSelection(0);
			}
		}

		mFooterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
				// Taps act only while connected to the server, except positions 2 and 4, which
				// work offline.
				if(mActivity.connectServer() || position ==2||position==4){
					mFooterAdapter.select(position);
					if (mOnFooterItemClick != null){
						mOnFooterItemClick.onFooterItemClick(position);
					}
				}
			}
		});
		return layout;
	}

	/**
	 * Selects from code like a tap, notifying the listener, but without the connection check.
	 */
	public void select(int position) {
		mFooterAdapter.select(position);
		if (mOnFooterItemClick != null){
			mOnFooterItemClick.onFooterItemClick(position);
		}
	}

	@Override
	public void setPageNo(int pageNo) {
	}



	@Override
	public synchronized void reload() {
		// synchronized so concurrent reloads cannot interleave clearing and refilling the shared
		// footerList.
		List<Movie> pushMovies = MyApplication.getInstance().getPushMovie();
		footerList.clear();
		int[] YELLOW = new int[]{R.drawable.tab_1_y, R.drawable.tab_2_y, R.drawable.tab_3_y, R.drawable.tab_4_y, R.drawable.tab_5_y};
		int[] WHITE = new int[]{R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4, R.drawable.tab_5};
		int[] GREY = new int[]{R.drawable.tab_1_g, R.drawable.tab_2_g, R.drawable.tab_3_g, R.drawable.tab_4_g, R.drawable.tab_5_g};
		for (int i = 0; i < YELLOW.length; i++) {
			Footer f = new Footer();
			// With isShowNas false the fifth tab (i == 4) is skipped, so, for example, 4 items
			// fill the 4 columns set in onCreateView.
			if(!ImeiMainActivity.isShowNas&&i == 4){
			}else{
				f.setWhite(WHITE[i]);
				f.setYellow(YELLOW[i]);
				// Every item gets the same count: the total number of pushed movies.
				f.setMsgCount(pushMovies.size());
				footerList.add(f);
			}
			
		}
		// Null during the call from onCreate; the adapter created later reads the already filled
		// list.
		if (mFooterAdapter != null)
			mFooterAdapter.notifyDataSetChanged();
	}
}
