package cn.com.peltetix.htapad.imeiPlayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ImeiFooterFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.MusicFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ReControl2Fragment;
import cn.com.peltetix.htapad.notify.OnFooterItemClick;
import cn.com.peltetix.htapad.notify.ReloadNotify;

/**
 * The imei flavor's main screen: a top bar, the tab in layoutMain and the footer that switches
 * tabs. Tabs are tagged with their footer position: 0 home, 1 music, 2 downloads, 3 remote,
 * 4 NAS (only when "show NAS" is on).
 */
public class ImeiMainActivity extends BaseActivity implements OnFooterItemClick {

	public static final String TAG = "ImeiMainActivity";
	/** Set in onCreate and read by PushHandler; null until the first onCreate. */
	public static ImeiMainActivity mainActivity = null;
	public static boolean isShowNas = true;

	private FragmentManager fragmentManager;
	private ImeiFooterFragment footerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_imei_main);
		super.onCreate(savedInstanceState);
		mainActivity = this;
		MyApplication.getInstance().mainActivity = this;
		isShowNas = MyApplication.getInstance().mPref.getInt("SW_SHOW_NAS_KEY", 1) == 1;

		fragmentManager = getSupportFragmentManager();
		footerFragment = ImeiFooterFragment.createInstance(0);
		fragmentManager.beginTransaction().add(R.id.layoutFooter, footerFragment).commitNow();
		if (connectServer()) {
			onFooterItemClick(0);
		}
	}

	@Override
	public void onFooterItemClick(int position) {
		// ---- area H: 2 opens the download list ----
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment tab = fragmentManager.findFragmentByTag(String.valueOf(position));
		if (tab == null) {
			tab = createTab(position);
			if (tab != null) {
				ft.add(R.id.layoutMain, tab, String.valueOf(position));
			}
		}
		if (tab == null) {
			return;
		}
		for (Fragment f : fragmentManager.getFragments()) {
			if (f != footerFragment && f != tab) {
				ft.hide(f);
			}
		}
		ft.show(tab);
		ft.commitAllowingStateLoss();
	}

	/** The fragment of a footer position, or null for one that is no tab of this screen. */
	Fragment createTab(int position) {
		switch (position) {
			// ---- area C: 0 home ----
			// ---- area D: 1 music ----
			case 1:
				return new MusicFragment();
			// ---- area E: 3 remote ----
			case 3:
				return new ReControl2Fragment();
			// ---- area F: 4 NAS ----
			default:
				return null;
		}
	}

	/** The player was found again: every tab reloads from its first page. */
	public void searchServerSuccess() {
		showToast("连接服务器成功,重新加载", Toast.LENGTH_SHORT);
		for (Fragment f : fragmentManager.getFragments()) {
			if (f instanceof ReloadNotify && f != footerFragment) {
				((ReloadNotify) f).setPageNo(1);
				((ReloadNotify) f).reload();
			}
		}
	}
}
