/*
 * A remote-control page whose buttons send key codes through the ReControl2Fragment that owns it.
 * onCreateView binds the views with ButterKnife and then restores the labels of the renamable
 * function keys from shared preferences. A tap parses the view's tag as a key number and, if it is
 * positive, vibrates and sends it; the menu and 123 buttons also swap the arrow pad and the number
 * grid. A long press on a view with a positive tag opens a popup to rename the key or to study it
 * again, and both actions are passed to the owner fragment.
 */
package cn.com.peltetix.htapad.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ReControl2Fragment;
import cn.com.peltetix.htapad.widget.CustomDialog;

@SuppressLint("ValidFragment")
public class TVRemotePageFragment extends BaseEmptyFragment {
    @BindView(R.id.return_btn_return)
    ImageView returnBtnReturn;
    @BindView(R.id.remote_btn_menu)
    ImageView remoteBtnMenu;
    @BindView(R.id.remote_btn_up)
    ImageView remoteBtnUp;
    @BindView(R.id.remote_btn_down)
    ImageView remoteBtnDown;
    @BindView(R.id.remote_btn_left)
    ImageView remoteBtnLeft;
    @BindView(R.id.remote_btn_right)
    ImageView remoteBtnRight;
    @BindView(R.id.remote_btn_ok)
    ImageView remoteBtnOk;
    @BindView(R.id.remote_num1)
    ImageView remoteNum1;
    @BindView(R.id.remote_num2)
    ImageView remoteNum2;
    @BindView(R.id.remote_num3)
    ImageView remoteNum3;
    @BindView(R.id.remote_num4)
    ImageView remoteNum4;
    @BindView(R.id.remote_num5)
    ImageView remoteNum5;
    @BindView(R.id.remote_num6)
    ImageView remoteNum6;
    @BindView(R.id.remote_num7)
    ImageView remoteNum7;
    @BindView(R.id.remote_num8)
    ImageView remoteNum8;
    @BindView(R.id.remote_num9)
    ImageView remoteNum9;

    @BindView(R.id.remote_num0)
    ImageView remoteNum0;
    @BindView(R.id.btn_funcvolUP)
    Button btnFuncvolUP;
    @BindView(R.id.btn_funcfastff)
    Button btnFuncfastff;
    @BindView(R.id.btn_funcvoldown)
    Button btnFuncvoldown;
    @BindView(R.id.btn_funcmute)
    Button btnFuncmute;
    @BindView(R.id.btn_voice)
    ImageView btnVoice;
    @BindView(R.id.btn_menuchoice)
    Button btnMenuchoice;
    @BindView(R.id.btn_123choice)
    Button btn123choice;
    @BindView(R.id.cl_common)
    ConstraintLayout clCommon;
    @BindView(R.id.cl_menu)
    ConstraintLayout clMenu;
    @BindView(R.id.space_line1)
    View spaceLine1;
    @BindView(R.id.ll_menu)
    LinearLayout llMenu;
    @BindView(R.id.gl_num)
    GridLayout glNum;
    @BindView(R.id.btn_pageDown)
    ImageView btnPageDown;
    @BindView(R.id.btn_pageUp)
    ImageView btnPageUp;
    @BindView(R.id.btn_funcpause)
    Button btnFuncpause;

    private Unbinder unbinder;
    private boolean isInStudyMode = false;
    private View contentView;
    /**
     * Function keys whose labels can be renamed. Their saved names are applied in
     * reloadButtonName, and only for them does the long-press popup show its rename item.
     */
    private final int[] renamableKeyIds = new int[]{
            R.id.btn_funcpause,
            R.id.btn_funcvolUP,
            R.id.btn_funcvoldown,
            R.id.btn_funcmute,
            R.id.btn_funcfastff,
    };
    /**
     * Every send, vibration, rename and key study goes through this fragment; while it is null
     * those actions are skipped and only the panel toggles work.
     */
    private ReControl2Fragment subFragment;

    /**
     * Used when the owner creates the page and passes itself in.
     */
    public TVRemotePageFragment(ReControl2Fragment subFragment) {
        this.subFragment = subFragment;
    }

    /** For the framework when it recreates the page; onCreate then takes the parent as subFragment. */
    public TVRemotePageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation through the no-argument constructor, the parent fragment becomes the
        // owner. The cast throws ClassCastException if the parent is of another type, and a page
        // with no parent keeps a null owner.
        if (subFragment == null) {
            subFragment = (ReControl2Fragment) getParentFragment();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    /**
     * Vibrates first and then sends; both calls are skipped when there is no owner.
     */
    private void sendKeyIRKeySTB(int keyID) {
        if (subFragment != null) {
            subFragment.vibrate();
            subFragment.sendIRKeyToSTB(keyID);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.getInt("index");
        View view = inflater.inflate(R.layout.tv_controlpanel, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        reloadButtonName(view);
        return view;
    }

    /**
     * Each renamable key is looked up by its tag. Example: a button tagged 12 reads the preference
     * remoteKey12. An empty value or the literal text "null" keeps the label from the layout.
     */
    private void reloadButtonName(View view) {
        SharedPreferences pref = MyApplication.getInstance().mPref;
        for (int id : renamableKeyIds) {
            Button button = (Button) view.findViewById(id);
            if (button != null) {
                String name = pref.getString("remoteKey" + button.getTag(), "");
                if (TextUtils.isEmpty(name) || name.equalsIgnoreCase("null"))
                    continue;
                button.setText(name);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases ButterKnife's references to the destroyed view; unbinder must have been set by
        // onCreateView.
        unbinder.unbind();
    }

    private void vibrate() {
        if (subFragment != null)
            subFragment.vibrate();
    }

    private void studyKey(int keyID) {
        if (subFragment != null)
            subFragment.studyKey(keyID);
    }

    @OnLongClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.gl_num,
            R.id.btn_funcfastff, R.id.remote_num1, R.id.remote_num2, R.id.remote_num3,
            R.id.remote_num4, R.id.remote_num5, R.id.remote_num6, R.id.remote_num7,
            R.id.remote_num8, R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up,
            R.id.remote_btn_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok,
            R.id.remote_btn_menu, R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown,
            R.id.space_line1, R.id.cl_menu, R.id.ll_menu, R.id.cl_common})
    public boolean onLongClick(final View view) {
        // A tag that is missing, not numeric, or not above zero leaves the long press unconsumed
        // with no menu shown, so only tagged key views get the popup.
        int keyIndex = -1;
        try {
            keyIndex = Integer.parseInt("" + view.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keyIndex <= 0)
            return false;
        showPopMenu(view);

        return true;
    }

    private void reNameKey(final View button) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("重命名");
        // The button is cast to Button here. The rename item is shown only for ids in
        // renamableKeyIds, and those are bound as Buttons.
        builder.setMessage(((Button) button).getText().toString());

        // Both dialog buttons only dismiss; the new name arrives through the listener set below.
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setGetStringLs(new CustomDialog.ClickListen() {

            @Override
            public void onStringGet(String name) {
                // An empty name leaves the label unchanged. Otherwise the label changes at once,
                // and the owner receives the key number parsed from the tag together with the new
                // name.
                if (!TextUtils.isEmpty(name)) {
                    ((Button) button).setText(name);
                    if (subFragment != null)
                        subFragment.upDateKeyname(Integer.parseInt("" + button.getTag()), name);
                }
            }
        });
        builder.create().show();
    }


    private void showPopMenu(final View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.remotekey_menu);
        Menu menu = popupMenu.getMenu();
        // Renaming is offered only for the keys whose label can be changed
        for (int id : renamableKeyIds) {
            if (id == v.getId()) {
                menu.getItem(0).setVisible(true);
                break;
            }
        }

        // The tag is parsed again for re-study. It is a positive number here because onLongClick
        // opens the popup only for such tags.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.modkeyname:
                        reNameKey(v);
                        break;
                    case R.id.restudykey:
                        studyKey(Integer.parseInt("" + v.getTag()));
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        popupMenu.show();
    }

    @OnClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.gl_num,
            R.id.btn_funcfastff, R.id.remote_num1, R.id.remote_num2, R.id.remote_num3,
            R.id.remote_num4, R.id.remote_num5, R.id.remote_num6, R.id.remote_num7,
            R.id.remote_num8, R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up,
            R.id.remote_btn_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok,
            R.id.remote_btn_menu, R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown,
            R.id.space_line1, R.id.cl_menu, R.id.ll_menu, R.id.cl_common})
    public void onClick(View view) {
        // 发送
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a view without a tag
            // skips sending and still reaches the panel switch below. A tag of 0 or less is not
            // sent.
            int index = Integer.parseInt((String) view.getTag());
            if (index > 0) {
                sendKeyIRKeySTB(index);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Each toggle always restyles the menu strip and vibrates, but swaps the panels only when
        // the chosen one is hidden. Example: tapping 123 while the number grid is already showing
        // changes only the background.
        switch (view.getId()) {
            case R.id.btn_menuchoice:
                llMenu.setBackgroundResource(R.drawable.menu_style1);
                vibrate();
                if (clMenu.getVisibility() == View.GONE) {
                    clMenu.setVisibility(View.VISIBLE);
                    glNum.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_123choice:
                llMenu.setBackgroundResource(R.drawable.menu_style2);
                vibrate();
                if (glNum.getVisibility() == View.GONE) {
                    glNum.setVisibility(View.VISIBLE);
                    clMenu.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }


}
