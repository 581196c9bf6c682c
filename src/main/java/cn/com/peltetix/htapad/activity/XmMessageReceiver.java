/*
 * Handles Xiaomi push callbacks for the app. When a notification arrives, its content is saved
 * through MyApplication and XIAOMI_PUSH_SUCCESS is posted to the app's push handler. A
 * registration result stores the registration id as the app's Xiaomi sn and then calls putConnect
 * or putAdcConnect, depending on isAndroidServer. Pass-through messages are only kept in instance
 * fields, and the click and command callbacks only log or do nothing.
 */
package cn.com.peltetix.htapad.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltetix.htapad.Handler.PushHandler;
import cn.com.peltetix.htapad.MyApplication;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XmMessageReceiver extends PushMessageReceiver {
	public static final String TAG = "XmMessageReceiver";

	/**
	 * Set only when a register command returns result code 0; otherwise it keeps its prior value,
	 * null for a new instance.
	 */
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.d(TAG," onReceivePassThroughMessage=="+message.getContent());
		mMessage = message.getContent();
		// A non-empty topic is recorded in preference to the alias; the alias is kept only when
		// the topic is empty.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {

		Log.d(TAG," onNotificationMessageClicked=="+message.getContent());


	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		// Content is saved before the handler is told, so whatever reads it on XIAOMI_PUSH_SUCCESS
		// finds it stored.
		Log.d(TAG," onNotificationMessageArrived=="+message.getContent());
		// 保存到本地
		MyApplication.getInstance().savePushMovie(message.getContent());

		// Message.obtain takes a message from the platform's pool rather than allocating one.
		Message msg = Message.obtain();
		msg.what = PushHandler.XIAOMI_PUSH_SUCCESS;

		MyApplication.getPushHandler().sendMessage(msg);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {


	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		Log.d(TAG,"command  "+command);
		List<String> arguments = message.getCommandArguments();
		// The first command argument holds the registration id; it is null when the list is null
		// or empty.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// A result code of 0 means registration succeeded.
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
			}
		} else {
			Log.d(TAG," reg.err.getReason  "+message.getReason());
		}
		Log.d(TAG," mRegId=="+mRegId);

		// This runs whether or not registration succeeded, so a failed attempt passes the current
		// mRegId, possibly null; the id is stored before the connect call below.
		MyApplication.getInstance().setXiaomiSn(mRegId);
		// 广播连接
		if(!MyApplication.isAndroidServer) {
			MyApplication.getInstance().putConnect();
		}else{
			MyApplication.getInstance().putAdcConnect();
		}
	}
}
