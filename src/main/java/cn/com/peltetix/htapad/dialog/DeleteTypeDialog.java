/*
 * Shows a Holo-styled dialog with a text field for an authorization code. Cancel and Back close
 * it, and OK compares the entered text with one fixed string. Only an exact match reaches the
 * caller, through DeleteMovieListener.deleteMovie with the id 601, and then the dialog closes.
 * Empty or other text leaves it open and shows a toast.
 */
package cn.com.peltetix.htapad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.com.peltetix.htapad.R;

public class DeleteTypeDialog extends Dialog {

	private Context context;

	private Button btnOk;

	private EditText et_product_type;

	private Button btnCancel;


	private RadioButton rbTypeA;
	private RadioButton rbTypeB;
	private RadioButton rbTypeC;
	private RadioButton rbTypeD;
	private DeleteMovieListener listener;
	public DeleteTypeDialog(Context context, int keyCode, final DeleteMovieListener listener) {
		super(context, android.R.style.Theme_Holo_Dialog);
		setContentView(R.layout.dialog_produce_type);
		this.context = context;
		this.listener = listener;
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		rbTypeA = (RadioButton) findViewById(R.id.rb_type_a);
		rbTypeB = (RadioButton) findViewById(R.id.rb_type_b);
		rbTypeC = (RadioButton) findViewById(R.id.rb_type_c);
		rbTypeD = (RadioButton) findViewById(R.id.rb_type_d);
		et_product_type = (EditText) findViewById(R.id.et_product_type);
		et_product_type.setInputType(InputType.TYPE_CLASS_TEXT);
		setTitle("授权码设置");
		// The comparison is case-sensitive and the text is not trimmed, so a trailing space counts
		// as a wrong code and the dialog stays open.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String type = et_product_type.getText().toString();
				if (TextUtils.isEmpty(type)){
					Toast.makeText(context, "授权码不能为空", Toast.LENGTH_LONG).show();
				}else if ("mymei".equals(type)){
					listener.deleteMovie(601);
					DeleteTypeDialog.this.dismiss();
				}else{
					Toast.makeText(context, "请输入正确的授权码", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteTypeDialog.this.dismiss();
			}
		});
	}

	/**
	 * Dialog's own back handling only cancels a cancelable dialog, so the dismiss afterwards
	 * closes it either way.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}


	/**
	 * The caller implements this to act once the code has been accepted; the only call here passes
	 * 601.
	 */
	public interface DeleteMovieListener {
		void deleteMovie(Integer id);
	}

}
