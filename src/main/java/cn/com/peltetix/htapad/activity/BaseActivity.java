package cn.com.peltetix.htapad.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;

/**
 * Base of the app's screens. A subclass sets its content view before super.onCreate, which then
 * finds the shared parts its layout may hold: the wait, error and main layouts and the error
 * layout's try-again and return buttons. Worker threads post to handler, which hands each message
 * to processMessage on the UI thread.
 */
public class BaseActivity extends FragmentActivity {

	protected View layoutWaitLoading;
	protected View layoutError;
	protected View layoutMain;
	protected TextView tvError;
	protected Button btnTryAgain;
	protected Button btnErrorReturn;

	public Dialog confirmDialog;
	public Dialog m_confirmDialog;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutWaitLoading = findViewById(R.id.layoutWaitLoading);
		layoutError = findViewById(R.id.layoutError);
		layoutMain = findViewById(R.id.layoutMain);
		tvError = (TextView) findViewById(R.id.tvError);
		btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
		btnErrorReturn = (Button) findViewById(R.id.btnErrorReturn);
		if (btnErrorReturn != null) {
			btnErrorReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void processMessage(Message msg) {
	}

	/** Whether the player's guide was loaded, so the player can be asked. */
	public boolean connectServer() {
		return MyApplication.getInstance().getConnectFlag();
	}

	/** A phone rather than a tablet: the screen's smallest side is under 600dp. */
	public boolean isMobile() {
		return getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public void showLayoutWaitLoading() {
		showLayouts(View.VISIBLE, View.GONE, View.GONE);
	}

	public void showLayoutMain() {
		showLayouts(View.GONE, View.GONE, View.VISIBLE);
	}

	public void showLayoutError(String message) {
		if (tvError != null) {
			tvError.setText(message);
		}
		showLayouts(View.GONE, View.VISIBLE, View.GONE);
	}

	private void showLayouts(int wait, int error, int main) {
		if (layoutWaitLoading != null) layoutWaitLoading.setVisibility(wait);
		if (layoutError != null) layoutError.setVisibility(error);
		if (layoutMain != null) layoutMain.setVisibility(main);
	}

	/** A tablet's confirm dialog: OK runs onOk, which dismisses confirmDialog itself. */
	public void showConfirmDialog(String message, View.OnClickListener onOk) {
		confirmDialog = confirm(message, onOk);
	}

	/** The phone's confirm dialog, kept in m_confirmDialog. */
	public void m_showConfirmDialog(String message, View.OnClickListener onOk) {
		m_confirmDialog = confirm(message, onOk);
	}

	/** A confirm dialog whose OK and cancel both close it, then run onOk or onCancel. */
	public void showConfirmDialog2(String message, final View.OnClickListener onOk,
			final View.OnClickListener onCancel) {
		confirmDialog = confirm(message, null);
		confirmDialog.setCancelable(false);
		final Dialog dialog = confirmDialog;
		dialog.findViewById(R.id.btnConfirmOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk.onClick(v);
			}
		});
		dialog.findViewById(R.id.btnConfirmCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onCancel.onClick(v);
			}
		});
	}

	private Dialog confirm(String message, View.OnClickListener onOk) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		((TextView) dialog.findViewById(R.id.tvConfirmMessage)).setText(message);
		dialog.findViewById(R.id.btnConfirmOk).setOnClickListener(onOk);
		dialog.findViewById(R.id.btnConfirmCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
