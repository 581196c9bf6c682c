package cn.com.peltetix.htapad.imeiPlayer;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.ConfigActivity;
import cn.com.peltetix.htapad.fragment.ConfigFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.HomeFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ImeiFooterFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.MusicFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ReControl2Fragment;
import cn.com.peltetix.htapad.notify.NAS_FILE_SELECTED;
import cn.com.peltetix.htapad.notify.OnFooterItemClick;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.widget.UploadTypeChooser;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.zfdang.multiple_images_selector.SelectorSettings;

import droidninja.filepicker.FilePickerConst;

import java.util.Collections;
import java.util.List;

/**
 * The imei flavor's main screen: a top bar, the tab in layoutMain and the footer that switches
 * tabs. Tabs are tagged with their footer position: 0 home, 1 music, 2 downloads, 3 remote,
 * 4 NAS (only when "show NAS" is on).
 */
public class ImeiMainActivity extends BaseActivity implements OnFooterItemClick, NAS_FILE_SELECTED {

	public static final String TAG = "ImeiMainActivity";
	/** Set in onCreate and read by PushHandler; null until the first onCreate. */
	public static ImeiMainActivity mainActivity = null;
	public static boolean isShowNas = true;
	/** Request code of the storage and microphone permissions asked for on opening. */
	static final int PERMISSIONS_REQUEST = 1;

	private FragmentManager fragmentManager;
	private ImeiFooterFragment footerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_imei_main);
		super.onCreate(savedInstanceState);
		mainActivity = this;
		MyApplication.getInstance().mainActivity = this;
		isShowNas = MyApplication.getInstance().mPref.getInt(ConfigFragment.SW_SHOW_NAS_KEY, 1) == 1;
		// NAS downloads write to external storage and voice dictation records the microphone.
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST);
		findViewById(R.id.config).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImeiMainActivity.this, ConfigActivity.class));
			}
		});

		fragmentManager = getSupportFragmentManager();
		footerFragment = ImeiFooterFragment.createInstance(0);
		fragmentManager.beginTransaction().add(R.id.layoutFooter, footerFragment).commitNow();
		if (connectServer()) {
			onFooterItemClick(0);
		}
	}

	@Override
	public void onFooterItemClick(int position) {
		// The downloads item opens the download list screen.
		if (position == 2) {
			startActivity(new Intent(this, DownloadActivity.class));
			return;
		}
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
		onNasTabShown(tab);
	}

	/** The fragment of a footer position, or null for one that is no tab of this screen. */
	Fragment createTab(int position) {
		switch (position) {
			case 0:
				return new HomeFragment();
			case 1:
				return new MusicFragment();
			case 3:
				return new ReControl2Fragment();
			case 4:
				return new NASFragment();
			default:
				return null;
		}
	}

	/** The player was not found: as on the library screen, only the internet library is managed. */
	public void searchServerFailure() {
		showToast("目前不在主机局域网内,只能管理公网影库", Toast.LENGTH_SHORT);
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

	/** The NAS tab, or null while it has not been opened. */
	private NASFragment nasFragment() {
		return (NASFragment) fragmentManager.findFragmentByTag("4");
	}

	/** Each time the NAS tab shows it reloads: it logs in when it is not logged in. */
	private void onNasTabShown(Fragment tab) {
		if (tab instanceof NASFragment) {
			fragmentManager.executePendingTransactions();
			((NASFragment) tab).reload();
		}
	}

	/** A row's checkbox in the NAS list changed (NASFileArrayAdapter): the action buttons follow. */
	@Override
	public void onFileSelected() {
		NASFragment nas = nasFragment();
		if (nas != null) {
			nas.onFileSelected();
		}
	}

	/** The NAS tab uses the back key first: it leaves selection mode, then the preview. */
	@Override
	public void onBackPressed() {
		NASFragment nas = nasFragment();
		if (nas != null && nas.isVisible() && nas.OnReturnKeyPress()) {
			return;
		}
		super.onBackPressed();
	}

	/** The NAS session ends with this screen: a new one in the same process logs in again. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NASFragment.isLogin = false;
	}

	/**
	 * After the NAS login screen the home tab and the NAS tab log in; the upload pickers' files go
	 * into the NAS tab's current folder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment home = fragmentManager.findFragmentByTag("0");
		if (home != null && requestCode == NASFragment.LOGIN_REQUEST && resultCode == RESULT_OK) {
			home.onActivityResult(requestCode, resultCode, data);
		}
		final NASFragment nas = nasFragment();
		if (nas == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case NASFragment.LOGIN_REQUEST:
				nas.reload();
				break;
			case NASFragment.NAS_SELECT_IMGFILE_REQUEST:
				uploadToNas(nas, data.getStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS));
				break;
			case NASFragment.NAS_SELECT_DOCFILE_REQUEST:
			case NASFragment.NAS_SELECT_MUSICFILE_REQUEST:
				uploadToNas(nas, data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
				break;
			case NASFragment.NAS_SELECT_ANYFILE_REQUEST:
				String path = data.getStringExtra(FilePickerActivity.RESULT_FILE_PATH);
				uploadToNas(nas, path == null ? null : Collections.singletonList(path));
				break;
			case NASFragment.NAS_SELECT_VIDEOFILE_REQUEST:
				nas.showupLoadProgress();
				UploadTypeChooser.videoPicker.setVideoPickerCallback(new VideoPickerCallback() {
					@Override
					public void onVideosChosen(List<ChosenVideo> videos) {
						if (videos.isEmpty()) {
							nas.refreshNasFile();
						} else {
							nas.upLoadVideoFilesToNAS(videos);
						}
					}

					@Override
					public void onError(String message) {
						nas.refreshNasFile();
						showToast(message, Toast.LENGTH_SHORT);
					}
				});
				UploadTypeChooser.videoPicker.submit(data);
				break;
		}
	}

	private void uploadToNas(NASFragment nas, List<String> files) {
		if (files != null && !files.isEmpty()) {
			nas.upLoadFilesToNAS(files);
		}
	}
}
