/*
 * Connects a ConfigFragment to the views of its inflated layout. The constructor looks up each
 * required view by id under the source root, checks its type and stores it in the matching
 * fragment field. It also gives six views debounced click listeners that forward clicks to the
 * fragment's onClick or onSetting. Those six views are also kept here so that unbind can later
 * detach their listeners and null every fragment field. Construct the binding on the UI thread
 * once the layout exists, and call unbind once when the views go away; a second call throws.
 */
package cn.com.peltetix.htapad.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.peltetix.htapad.R;

public class ConfigFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared, which is how unbind
   * detects a repeated call.
   */
  private ConfigFragment target;

  /**
   * Each of these six fields keeps a view whose click listener unbind must clear; btnSettingView
   * has no matching fragment field, so this is its only reference here.
   */
  private View nasBtnChpassSettingView;

  private View nasBtnChpassView;

  private View llMovieSettingView;

  private View btnMovieRescanView;

  private View movBtnSettingView;

  private View btnSettingView;

  @UiThread
  public ConfigFragment_ViewBinding(final ConfigFragment target, View source) {
    // Kept so that unbind can reach the fragment's fields again.
    this.target = target;

    // Reused for each clickable view, because that view needs both a typed fragment field and a
    // listener.
    View view;
    // Each lookup searches source for the id, and the quoted text names the field in the error
    // raised if the view is missing or has the wrong type.
    target.tvServerIp = Utils.findRequiredViewAsType(source, R.id.tvServerIp, "field 'tvServerIp'", TextView.class);
    target.tvExpiredTime = Utils.findRequiredViewAsType(source, R.id.tvExpiredTime, "field 'tvExpiredTime'", TextView.class);
    target.tvSn = Utils.findRequiredViewAsType(source, R.id.tvSn, "field 'tvSn'", TextView.class);
    target.tvClientVersion = Utils.findRequiredViewAsType(source, R.id.tvClientVersion, "field 'tvClientVersion'", TextView.class);
    target.tvReleaseVersion = Utils.findRequiredViewAsType(source, R.id.tvReleaseVersion, "field 'tvReleaseVersion'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvTotalSpace = Utils.findRequiredViewAsType(source, R.id.tvTotalSpace, "field 'tvTotalSpace'", TextView.class);
    target.tvUsedSpace = Utils.findRequiredViewAsType(source, R.id.tvUsedSpace, "field 'tvUsedSpace'", TextView.class);
    target.tvFreeSpace = Utils.findRequiredViewAsType(source, R.id.tvFreeSpace, "field 'tvFreeSpace'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.playLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_layout, "field 'playLayout'", LinearLayout.class);
    // Found untyped first so the same View can take a listener; castView then checks that it is a
    // Button before it is stored.
    view = Utils.findRequiredView(source, R.id.nas_btn_chpass_setting, "field 'nasBtnChpassSetting' and method 'onClick'");
    target.nasBtnChpassSetting = Utils.castView(view, R.id.nas_btn_chpass_setting, "field 'nasBtnChpassSetting'", Button.class);
    nasBtnChpassSettingView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Five views share this one handler, so the fragment must tell them apart by the view
        // passed in, for example by its id.
        target.onClick(p0);
      }
    });
    target.llNasSetting = Utils.findRequiredViewAsType(source, R.id.ll_nas_setting, "field 'llNasSetting'", LinearLayout.class);
    target.edtOldpass = Utils.findRequiredViewAsType(source, R.id.edt_oldpass, "field 'edtOldpass'", EditText.class);
    target.edtNewpass = Utils.findRequiredViewAsType(source, R.id.edt_newpass, "field 'edtNewpass'", EditText.class);
    view = Utils.findRequiredView(source, R.id.nas_btn_chpass, "field 'nasBtnChpass' and method 'onClick'");
    target.nasBtnChpass = Utils.castView(view, R.id.nas_btn_chpass, "field 'nasBtnChpass'", Button.class);
    nasBtnChpassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nasChapassForm = Utils.findRequiredViewAsType(source, R.id.nas_chapass_form, "field 'nasChapassForm'", LinearLayout.class);
    target.svNasSetting = Utils.findRequiredViewAsType(source, R.id.sv_nas_setting, "field 'svNasSetting'", ScrollView.class);
    target.chpassProgress = Utils.findRequiredViewAsType(source, R.id.chpass_progress, "field 'chpassProgress'", ProgressBar.class);
    target.llNasChpass = Utils.findRequiredViewAsType(source, R.id.ll_nas_chpass, "field 'llNasChpass'", LinearLayout.class);
    target.cbxSavepass = Utils.findRequiredViewAsType(source, R.id.cbx_savepass, "field 'cbxSavepass'", CheckBox.class);
    target.tv_nas_download_path = Utils.findRequiredViewAsType(source, R.id.tv_nas_download_path, "field 'tv_nas_download_path'", TextView.class);
    // A LinearLayout rather than a Button is clickable here, and its field is cast to
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_movie_setting, "field 'll_mov_settting' and method 'onClick'");
    target.ll_mov_settting = Utils.castView(view, R.id.ll_movie_setting, "field 'll_mov_settting'", LinearLayout.class);
    llMovieSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.sv_mov_settting = Utils.findRequiredViewAsType(source, R.id.sv_mov_setting, "field 'sv_mov_settting'", ScrollView.class);
    target.sw_push_btn = Utils.findRequiredViewAsType(source, R.id.sw_push_setting, "field 'sw_push_btn'", Switch.class);
    target.sw_push_btn_shownas = Utils.findRequiredViewAsType(source, R.id.sw_push_shownas, "field 'sw_push_btn_shownas'", Switch.class);
    target.sw_push_btn_showremote = Utils.findRequiredViewAsType(source, R.id.sw_push_showremote, "field 'sw_push_btn_showremote'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btn_movie_rescan, "field 'btn_movie_rescan' and method 'onClick'");
    target.btn_movie_rescan = Utils.castView(view, R.id.btn_movie_rescan, "field 'btn_movie_rescan'", Button.class);
    btnMovieRescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mov_btn_setting, "field 'btn_mov_settting' and method 'onClick'");
    target.btn_mov_settting = Utils.castView(view, R.id.mov_btn_setting, "field 'btn_mov_settting'", Button.class);
    movBtnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view has no fragment field; only its listener is bound, and it calls onSetting without
    // passing the view.
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onSetting'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first marks the binding as spent, and the local copy is used for the rest
    // of the method.
    this.target = null;

    // Nulling the fragment's view fields lets the view tree be collected while the fragment lives
    // on; fragment code that reads these fields after unbind will get null.
    target.tvServerIp = null;
    target.tvExpiredTime = null;
    target.tvSn = null;
    target.tvClientVersion = null;
    target.tvReleaseVersion = null;
    target.tvStatus = null;
    target.tvTotalSpace = null;
    target.tvUsedSpace = null;
    target.tvFreeSpace = null;
    target.listView = null;
    target.playLayout = null;
    target.nasBtnChpassSetting = null;
    target.llNasSetting = null;
    target.edtOldpass = null;
    target.edtNewpass = null;
    target.nasBtnChpass = null;
    target.nasChapassForm = null;
    target.svNasSetting = null;
    target.chpassProgress = null;
    target.llNasChpass = null;
    target.cbxSavepass = null;
    target.tv_nas_download_path = null;
    target.ll_mov_settting = null;
    target.sv_mov_settting = null;
    target.sw_push_btn = null;
    target.sw_push_btn_shownas = null;
    target.sw_push_btn_showremote = null;
    target.btn_movie_rescan = null;
    target.btn_mov_settting = null;

    // Each anonymous listener holds the fragment as target, so a listener left on a view would
    // keep the fragment reachable from that view.
    nasBtnChpassSettingView.setOnClickListener(null);
    nasBtnChpassSettingView = null;
    nasBtnChpassView.setOnClickListener(null);
    nasBtnChpassView = null;
    llMovieSettingView.setOnClickListener(null);
    llMovieSettingView = null;
    btnMovieRescanView.setOnClickListener(null);
    btnMovieRescanView = null;
    movBtnSettingView.setOnClickListener(null);
    movBtnSettingView = null;
    btnSettingView.setOnClickListener(null);
    // After this step the binding holds no reference to any view or to the fragment.
    btnSettingView = null;
  }
}
