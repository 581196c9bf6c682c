/*
 * Shows a player's serial number and lets the user rename it. newInstance stores the Ewatch and
 * the dialog style, and onCreateView fills the views and wires Cancel and OK. OK trims the name,
 * rejects an empty one with a toast, and otherwise calls save. save posts an XML body in a
 * background task and reports the result on the main thread. The listener passed to setNotify
 * hears of success only if it is set before the request finishes.
 */
package cn.com.peltetix.htapad.dialog;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.event.Notify;
import cn.com.peltetix.htapad.http.XMLDataGetter;

/**
 * The settings of one player (ewatch): its name, saved to the player's ewatch status page. Once
 * the player took the setting the dialog closes and tells its Notify.
 */
public class PlayerSettingDialog extends DialogFragment {

	public static final String TAG = "PlayerSettingDialog";

	private Ewatch ewatch;
	private Notify notify;
	private EditText edtPlayerName;

	public static PlayerSettingDialog newInstance(Ewatch ewatch) {
		PlayerSettingDialog f = new PlayerSettingDialog();
		f.ewatch = ewatch;
		f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);
		return f;
	}

	public void setNotify(Notify notify) {
		this.notify = notify;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_player_setting, container, false);
		getDialog().setTitle(R.string.player_setting);
		((TextView) v.findViewById(R.id.tvPlayerSn)).setText(String.format("序列号:%s", ewatch.getSn()));
		edtPlayerName = (EditText) v.findViewById(R.id.edtPlayerName);
		edtPlayerName.setText(ewatch.getName());
		v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = edtPlayerName.getText().toString().trim();
				if (name.isEmpty()) {
					Toast.makeText(getActivity(), "请输入播放器名称", Toast.LENGTH_SHORT).show();
				} else {
					save(name);
				}
			}
		});
		return v;
	}

	private void save(final String name) {
		new AsyncTask<Void, Void, BaseReturn>() {
			@Override
			protected BaseReturn doInBackground(Void... params) {
				// Escapes &, < and > so the name stays text inside the name element. & is replaced
				// first so the & of the later entities is not escaped again; for example a&b<c
				// becomes a&amp;b&lt;c.
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><ewatch><id>" + ewatch.getId()
						+ "</id><name>" + name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						+ "</name></ewatch>";
				// The id is joined with &, which assumes the status URL already carries a query
				// part.
				String url = MyApplication.getInstance().guide.getEwatchStatusUrl() + "&id=" + ewatch.getId();
				try {
					// The whole XML is URL-encoded as the value of a single xml form field and
					// sent as the POST body.
					return XMLDataGetter.doHttpRequest(url, "xml=" + URLEncoder.encode(xml, "UTF-8"), "POST");
				} catch (java.io.UnsupportedEncodingException e) {
					// Java always supports UTF-8, but if this is reached it yields a failed
					// BaseReturn instead of throwing.
					return new BaseReturn(BaseReturn.BAD_ANSWER, e.toString());
				}
			}

			@Override
			protected void onPostExecute(BaseReturn result) {
				// The fragment may have been detached while the request ran; without an activity
				// no toast can be shown, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				if (result.getCode() == BaseReturn.SUCCESS) {
					Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
					// The dialog is dismissed before the listener is told; TAG tells the listener
					// which source fired.
					dismiss();
					if (notify != null) {
						notify.onNotify(TAG, null);
					}
				} else {
					Toast.makeText(getActivity(), "保存失败 (" + result.getMessage() + ")", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
