/*
 * Provides one page of an on-screen remote control: it inflates amp_controlpanel, binds its key
 * views and hands each press to ReControl2Fragment, which vibrates and sends the IR key whose id
 * is the view's numeric tag. The menu and 123 buttons switch the lower area between the menu pad
 * and the number grid. Long-pressing a key with a positive numeric tag opens a popup to re-learn
 * that key through studyKey or to rename it. Saved names are read back from shared preferences,
 * under remoteKey plus the tag, each time the view is created.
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

/**
 * The ReControl2Fragment comes in through the constructor rather than arguments, so the
 * ValidFragment lint check is suppressed; a page the framework recreates takes its parent
 * fragment instead. Every send checks it for null.
 */
@SuppressLint("ValidFragment")
public class AMPRemotePageFragment extends BaseEmptyFragment {

    @BindView(R.id.btn_123choice)
    Button btn123choice;
    @BindView(R.id.btn_menuchoice)
    Button btnMenuchoice;
    @BindView(R.id.remote_btn_menu)
    ImageView remoteBtnMenu;
    @BindView(R.id.remote_btn_up)
    ImageView remoteBtnUp;
    @BindView(R.id.remote_btn_left)
    ImageView remoteBtnLeft;
    @BindView(R.id.remote_btn_ok)
    ImageView remoteBtnOk;
    @BindView(R.id.remote_btn_right)
    ImageView remoteBtnRight;
    @BindView(R.id.remote_btn_down)
    ImageView remoteBtnDown;
    @BindView(R.id.return_btn_return)
    ImageView returnBtnReturn;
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
    @BindView(R.id.ll_menu)
    LinearLayout llMenu;
    @BindView(R.id.cl_common)
    ConstraintLayout clCommon;
    @Nullable
    @BindView(R.id.cl_menu)
    ConstraintLayout clMenu;
    @BindView(R.id.gl_num)
    GridLayout glNum;

    @BindView(R.id.space_line1)
    View spaceLine1;
    @BindView(R.id.btn_funcvoldown)
    Button btnFuncvoldown;
    @BindView(R.id.btn_funcvolUP)
    Button btnFuncvolUP;
    @BindView(R.id.btn_funcmute)
    Button btnFuncmute;
    @BindView(R.id.btn_funcpause)
    Button btnFuncpause;
    @BindView(R.id.btn_funcfastff)
    Button btnFuncfastff;
    @BindView(R.id.btn_voice)
    ImageView btnVoice;
    @BindView(R.id.btn_pageUp)
    ImageView btnPageUp;
    @BindView(R.id.btn_pageDown)
    ImageView btnPageDown;


    private Unbinder unbinder;

    /**
     * These are the function buttons whose labels can be renamed. reloadButtonName restores their
     * saved names, and showPopMenu shows the first menu item only for these ids.
     */
    private final int[] renamableKeyIds = new int[]{
            R.id.btn_funcpause,
            R.id.btn_funcvolUP,
            R.id.btn_funcvoldown,
            R.id.btn_funcmute,
            R.id.btn_funcfastff,
    };


    /**
     * This is the ReControl2Fragment that does vibration, IR sending, key learning and name
     * saving. It can be null, so each use is guarded.
     */
    private ReControl2Fragment subFragment;

    public AMPRemotePageFragment(ReControl2Fragment subFragment) {
        this.subFragment = subFragment;
    }

    /** For the framework when it recreates the page; onCreate then takes the parent as subFragment. */
    public AMPRemotePageFragment() {
    }

    /**
     * A page built by the framework has no subFragment, so it takes the parent fragment, cast to
     * ReControl2Fragment. If the page is not nested, subFragment stays null and key presses do
     * nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (subFragment == null) {
            subFragment = (ReControl2Fragment) getParentFragment();
        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    /**
     * Sends without vibrating, unlike sendKeyIRKeySTB, which onClick uses.
     */
    private void sendKeyToSTB(int keyID)
    {
        if (subFragment!=null){
            subFragment.sendIRKeyToSTB(keyID);
        }
    }


    /**
     * For each renamable id found in view, reads the preference remoteKey plus the button's tag;
     * for example, tag 12 gives remoteKey12. An empty value, or the text null in any letter case,
     * keeps the layout's label.
     */
    private void reloadButtonName(View view){
        SharedPreferences sp = MyApplication.getInstance().mPref;
        for (int bid:renamableKeyIds){
            Button btn = view.findViewById(bid);
            if (btn!=null){
                String name = sp.getString("remoteKey"+btn.getTag(),"");
            if (!TextUtils.isEmpty(name)&&!name.equalsIgnoreCase("null")){
                btn.setText(name);
                }
            }
        }
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int index = 0;
        //get index information from Argument.
        Bundle argument = getArguments();
        if (argument != null) {
            index = argument.getInt("index");
        }

        View view = inflater.inflate(R.layout.amp_controlpanel, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding on every inflation, so saved names replace the layout's labels
        // whenever the view is recreated.
        reloadButtonName(view);
        return view;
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
        unbinder.unbind();
    }

    // remote key views, given by resource id
    @OnLongClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.gl_num,
            R.id.btn_funcfastff, R.id.remote_num1, R.id.remote_num2, R.id.remote_num3,
            R.id.remote_num4, R.id.remote_num5, R.id.remote_num6, R.id.remote_num7,
            R.id.remote_num8, R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up,
            R.id.remote_btn_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok,
            R.id.remote_btn_menu, R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown,
            R.id.space_line1, R.id.cl_menu, R.id.ll_menu, R.id.cl_common})
    public boolean onLongClick(View v) {
        // The tag is turned into text first, so a view without a tag gives null, which fails to
        // parse and leaves keyIndex at -1. Tags that don't parse, or that are 0 or less, return
        // false and leave the long press unconsumed. Only keys with a positive id get the popup.
        String keyID = "" +v.getTag();
        int keyIndex=-1;
        try{
            keyIndex = Integer.parseInt(keyID);
        }catch (Exception e){
            e.printStackTrace();
        }

       if (keyIndex<=0)
       {
           return false;
       }
        showPopMenu(v);
        return true;
    }

    /**
     * The dialog starts with the button's current label. The new name arrives through the string
     * listener, and only a non-empty one changes the label and is passed to
     * subFragment.upDateKeyname with the tag as the key id. The OK and Cancel handlers only close
     * the dialog.
     */
    private void reNameKey(final View button){


        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("重命名");
        builder.setMessage(((Button)button).getText().toString());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setGetStringLs(new CustomDialog.ClickListen() {
            @Override
            public void onStringGet(String name) {
                if (!TextUtils.isEmpty(name)){
                    ((Button)button).setText(name);
                    if(subFragment!=null) {
                        subFragment.upDateKeyname(Integer.parseInt(""+button.getTag()),name);
                    }
                }
            }
        });
        builder.create().show();


    }

    private void showPopMenu(final View v){
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.remotekey_menu);
        Menu menu = popupMenu.getMenu();
        // Shows the menu's first item only when the pressed view is one of the renamable buttons.
        for (int id:renamableKeyIds){
            if (id == v.getId()){
                menu.getItem(0).setVisible(true);
                break;
            }
        }
        popupMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.modkeyname:
                                reNameKey(v);
                                break;
                            case R.id.restudykey:
                                // onLongClick has already checked that this tag parses to a
                                // positive id.
                                studyKey(Integer.parseInt(""+v.getTag()));
                                break;
                        }
                        return true;
                    }
                });
        popupMenu.show();

    }
    private void studyKey(int keyID){
        if (subFragment!=null)
            subFragment.studyKey(keyID);
    }

    /**
     * The two pad switches swap which of the menu pad and number grid is visible, change the menu
     * bar's background and vibrate. After that, every clicked view's tag is parsed as a key id:
     * tag 5, for example, vibrates and sends key 5. A tag that is not a number is only logged, and
     * a key id of 0 or less sends nothing.
     */
    @OnClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.btn_funcfastff,
            R.id.remote_num1, R.id.remote_num2, R.id.remote_num3, R.id.remote_num4,
            R.id.remote_num5, R.id.remote_num6, R.id.remote_num7, R.id.remote_num8,
            R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up, R.id.remote_btn_down,
            R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok, R.id.remote_btn_menu,
            R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown, R.id.space_line1})
    public void onClick(View view) { // 遥控器触屏反应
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
        try {
            int keyID =Integer.parseInt((String)view.getTag());
            if (keyID>0)
            sendKeyIRKeySTB(keyID);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }


    /**
     * Vibrates, then sends the key; both are skipped when there is no subFragment.
     */
    private void sendKeyIRKeySTB(int keyID){
        if (subFragment!=null){
            subFragment.vibrate();
            subFragment.sendIRKeyToSTB(keyID);
        }
    }
    private void vibrate() {
        if (subFragment!=null)
        subFragment.vibrate();
    }


}
