/*
 * Lets the user pick or type the server address as four IP parts and a port, stores it in the
 * application's shared preferences and restarts the app from SplashActivity. On open it lists the
 * previously saved server list, then at once runs a background search through
 * MyApplication.getServerList and replaces the list with its comma-separated result. Tapping a
 * list row splits it into the five edit fields. OK saves them together with the MAC that
 * MyApplication.serverList holds for that IP, while Cancel restarts the app the same way without
 * saving.
 */
package cn.com.peltetix.htapad.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.SplashActivity;
import cn.com.peltetix.htapad.utils.Consts;

public class ServerSettingDialog extends DialogFragment {
	public final static String TAG = "ServerSettingDialog";
	@BindView(R.id.btnOk)
	Button btnOk;
	@BindView(R.id.btnCancel)
	Button btnCancel;
	@BindView(R.id.progressBar)
	ProgressBar progressBar;
	@BindView(R.id.txt_progress)
	TextView txtProgress;
	@BindView(R.id.btn_reSearch)
	Button btnReSearch;
	@BindView(R.id.tvIp1)
	EditText tvIp1;
	@BindView(R.id.tvIp2)
	EditText tvIp2;
	@BindView(R.id.tvIp3)
	EditText tvIp3;
	@BindView(R.id.tvIp4)
	EditText tvIp4;
	@BindView(R.id.tvPort)
	EditText tvPort;

	@BindView(R.id.tvconServerIp)
	TextView tvconServerIp;
	@BindView(R.id.serverlist)
	ListView lvserverlist;
	@BindView(R.id.tvServerNum)
	TextView tvServerNum;
	@BindView(R.id.layout_progress)
	LinearLayout layoutProgress;

	private Unbinder unbinder;
	ArrayAdapter<String> adapter;
	Context context;

	/**
	 * The dialog is non-cancelable, so Back does not close it; only OK or Cancel do, and both
	 * restart the app.
	 */
	public static final ServerSettingDialog newInstance() {
		ServerSettingDialog f = new ServerSettingDialog();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);
		f.setCancelable(false);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_conserver_config, container, false);

		unbinder = ButterKnife.bind(this, v);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String ip1 = tvIp1.getText().toString().trim();
				String ip2 = tvIp2.getText().toString().trim();
				String ip3 = tvIp3.getText().toString().trim();
				String ip4 = tvIp4.getText().toString().trim();
				String port = tvPort.getText().toString().trim();

				// Each of the five fields must be non-empty; their contents are then joined
				// exactly as typed.
				if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty() || port.isEmpty()) {
					Toast.makeText(getActivity(), "请输入正确的IP地址", Toast.LENGTH_LONG).show();
				} else {

					SharedPreferences.Editor edit = MyApplication.getInstance().mPref.edit();
					edit.putString(Consts.SERVERIPKEY, ip1 + "." + ip2 + "." + ip3 + "." + ip4 + ":" + port);
					edit.commit();
					String ip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
					MyApplication.getInstance().serverIp = ip+":"+port;
					{
						// serverList is keyed by the bare IP without the port, so the lookup uses
						// ip rather than the stored value. A missing MAC removes any MAC saved for
						// an earlier server instead of leaving it paired with the new address.
						String mac = MyApplication.getInstance().serverList.get(ip);
						SharedPreferences.Editor edit1 = MyApplication.getInstance().mPref.edit();
						if (TextUtils.isEmpty(mac)){
                            Log.d(TAG,"save mac is null");
							edit1.remove(Consts.SERVERMAC_KEY);
						}else{
							Log.d(TAG,"save mac is:"+mac);
							edit1.putString(Consts.SERVERMAC_KEY,mac);
						}
                        edit1.commit();
					}
					// Dismisses first, then clears every activity and starts SplashActivity.
					// mainActivity is finished separately, and any exception from that is ignored.
					ServerSettingDialog.this.dismiss();
					MyApplication.getInstance().finishAllActivities();
					Intent intent = new Intent(getActivity(), SplashActivity.class);
					startActivity(intent);
					if (MyApplication.getInstance().mainActivity != null) {
						try {
							MyApplication.getInstance().mainActivity.finish();
						} catch (Exception e) {

						}
					}
				}
			}
		});
		// Same restart as OK, but the stored address is left unchanged.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerSettingDialog.this.dismiss();
				MyApplication.getInstance().finishAllActivities();
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				startActivity(intent);
				if (MyApplication.getInstance().mainActivity != null) {
					try {
						MyApplication.getInstance().mainActivity.finish();
					} catch (Exception e) {

					}
				}
			}
		});
		btnReSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getServerList runs off the main thread. onPreExecute shows the progress bar,
				// which also blocks list taps until the result arrives.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						return MyApplication.getInstance().getServerList();
					}

					@Override
					protected void onPreExecute() {
						progressBar.setVisibility(View.VISIBLE);
						txtProgress.setText("正在搜索服务器");
					}

					@Override
					protected void onPostExecute(String serverip) {
						// A dialog closed during the search has no views left to list it in.
						if (isAdded()) {
							reloadServerList(serverip);
						}
					}

				}.execute();
			}
		});
		getDialog().setTitle(R.string.connectServer);
		// When no list has been saved, the default gives a single placeholder row.
		String iplist = MyApplication.getInstance().mPref.getString(Consts.SERVERLISTKEY, "0.0.0.0:9999");
		{
			reloadServerList(iplist);
			progressBar.setVisibility(View.INVISIBLE);
			txtProgress.setText("");
			// Starts a search at once, so the saved list is shown only until the fresh result
			// replaces it.
			btnReSearch.callOnClick();
		}
		lvserverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The progress bar stays visible from onPreExecute until the result is loaded, so
				// a row can't be applied while the list is about to be replaced.
				if (progressBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(getActivity(), "请稍候操作", Toast.LENGTH_SHORT).show();
					return;
				}
				String ip = adapter.getItem(position);
				if (!ip.isEmpty()) {
					String[] iplist = ip.split("\\.");
					if (iplist.length >= 4) {
						tvIp1.setText(iplist[0]);
						tvIp2.setText(iplist[1]);
						tvIp3.setText(iplist[2]);
						String[] lastAndPort = iplist[3].split(":");
						tvIp4.setText(lastAndPort[0]);
						tvPort.setText(lastAndPort[1]);
					}
				}
			}
		});
		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife view bindings made in onCreateView.
		unbinder.unbind();
	}

	/**
	 * Each comma-separated entry becomes one row, and the count label shows the number; for
	 * example, two entries give ( 2 ). Null or empty input clears the list and shows ( 0 ). Both
	 * paths hide the progress bar, which ends the tap block.
	 */
	private void reloadServerList(String serverlist) {
		if (serverlist != null && !serverlist.isEmpty()) {
			String[] iplist = serverlist.split(",");
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.server_list, iplist);
			lvserverlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			tvServerNum.setText("( " + iplist.length + " )");
		} else {
			lvserverlist.setAdapter(null);
			tvServerNum.setText("( 0 )");
		}
		progressBar.setVisibility(View.INVISIBLE);
		txtProgress.setText("");
	}
}
