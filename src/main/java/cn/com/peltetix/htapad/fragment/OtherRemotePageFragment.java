/*
 * Drives a learnable infrared remote in which each key's view tag holds the IR key index that is
 * sent. A tap sends that index through the controller's IR path, and the two choice buttons also
 * swap the menu and number panels. A long press on a tagged key opens a popup to relearn the key,
 * with a rename option offered only for the five function buttons. Custom labels are read from
 * shared preferences under "remoteKey" plus the tag each time the view is created. The controller
 * comes from the constructor or, after recreation, from the parent fragment.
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
public class OtherRemotePageFragment extends BaseEmptyFragment {
    private Unbinder unbinder;
    @BindView(R.id.btn_123choice)
    Button btn123choice;
    @BindView(R.id.btn_funcfastff)
    Button btnFuncfastff;
    @BindView(R.id.btn_funcmute)
    Button btnFuncmute;
    @BindView(R.id.btn_funcpause)
    Button btnFuncpause;
    @BindView(R.id.btn_funcvolUP)
    Button btnFuncvolUP;
    @BindView(R.id.btn_funcvoldown)
    Button btnFuncvoldown;
    @BindView(R.id.btn_menuchoice)
    Button btnMenuchoice;
    @BindView(R.id.btn_pageDown)
    ImageView btnPageDown;
    @BindView(R.id.btn_pageUp)
    ImageView btnPageUp;
    @BindView(R.id.btn_voice)
    ImageView btnVoice;
    @BindView(R.id.cl_common)
    ConstraintLayout clCommon;
    @BindView(R.id.cl_menu)
    ConstraintLayout clMenu;
    @BindView(R.id.gl_num)
    GridLayout glNum;
    @BindView(R.id.ll_menu)
    LinearLayout llMenu;
    @BindView(R.id.remote_btn_down)
    ImageView remoteBtnDown;
    @BindView(R.id.remote_btn_left)
    ImageView remoteBtnLeft;
    @BindView(R.id.remote_btn_menu)
    ImageView remoteBtnMenu;
    @BindView(R.id.remote_btn_ok)
    ImageView remoteBtnOk;
    @BindView(R.id.remote_btn_right)
    ImageView remoteBtnRight;
    @BindView(R.id.remote_btn_up)
    ImageView remoteBtnUp;
    @BindView(R.id.remote_num0)
    ImageView remoteNum0;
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
    @BindView(R.id.return_btn_return)
    ImageView returnBtnReturn;
    @BindView(R.id.space_line1)
    View spaceLine1;
    /**
     * The only keys whose labels are loaded from preferences and whose popup shows the rename
     * item; all five are bound as Button fields.
     */
    private final int[] renamableKeyIds = {R.id.btn_funcpause, R.id.btn_funcvolUP, R.id.btn_funcvoldown,
            R.id.btn_funcmute, R.id.btn_funcfastff,};

    /**
     * Receiver of IR sends, relearning, renames and vibration; it may be null, and every call site
     * checks it.
     */
    private ReControl2Fragment subFragment;
    public OtherRemotePageFragment(ReControl2Fragment subFragment) {
        this.subFragment = subFragment;
    }

    /** For the framework when it recreates the page; onCreate then takes the parent as subFragment. */
    public OtherRemotePageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the controller after recreation through the no-argument constructor; it stays
        // null when the page has no parent.
        if (subFragment == null) {
            subFragment = (ReControl2Fragment) getParentFragment();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    /**
     * For each renamable button it builds the key from the button's tag, so a tag of "5" reads
     * "remoteKey5". An empty value or the literal text "null" keeps the label from the layout, and
     * ids missing from the layout are skipped.
     */
    private void reloadButtonName(View view){
        SharedPreferences pref = MyApplication.getInstance().mPref;
        for(int renamableKeyId : renamableKeyIds){
            Button button = view.findViewById(renamableKeyId);
            if(button!=null){
                String name = pref.getString("remoteKey"+button.getTag(),"");
                if(!TextUtils.isEmpty(name)&&!name.equalsIgnoreCase("null")){
                    button.setText(name);
                }
            }
        }
    }

    /**
     * Sends the tag index over the IR path, unlike the key-code path of the movie page.
     */
    private void sendKeyIRKeySTB(int keyID){
        if(subFragment != null)
            subFragment.sendIRKeyToSTB(keyID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("index");
        }

        final View view = inflater.inflate(R.layout.other_controlpanel, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Runs each time the view is created, so saved names are applied again after recreation.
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
        // Releases the bound views; the fields must not be used until the next onCreateView.
        unbinder.unbind();
    }


    // Resource ids of the remote control buttons that can be renamed or relearned
    @OnLongClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.gl_num,
            R.id.btn_funcfastff, R.id.remote_num1, R.id.remote_num2, R.id.remote_num3,
            R.id.remote_num4, R.id.remote_num5, R.id.remote_num6, R.id.remote_num7,
            R.id.remote_num8, R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up,
            R.id.remote_btn_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok,
            R.id.remote_btn_menu, R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown,
            R.id.space_line1, R.id.cl_menu, R.id.ll_menu, R.id.cl_common})
    public boolean onLongClick(View view) {
        // The view tag holds the IR key index; only tagged keys get the popup menu
        int keyIndex = -1;
        try {
            // Concatenating with "" turns a null tag into "null", which fails to parse and is
            // caught, leaving -1.
            keyIndex = Integer.parseInt(""+view.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing, non-numeric, zero or negative tag returns false, so the long press is not
        // consumed and no popup appears.
        if(keyIndex<=0)
            return false;
        showPopMenu(view);
        return true;
    }


    /**
     * Shows the current label in a custom dialog. Both buttons only dismiss it, and the new name
     * arrives through the onStringGet callback.
     */
    private void reNameKey(final View button){
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("重命名");
            builder.setMessage(((Button)button).getText().toString());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setGetStringLs(new CustomDialog.ClickListen() {
                @Override
                public void onStringGet(String name) {
                    // An empty name changes nothing. Otherwise the label is updated at once and
                    // the name goes to the controller with the tag as its integer index, which
                    // onLongClick has already checked to be positive.
                    if(!TextUtils.isEmpty(name)){
                        ((Button)button).setText(name);
                        if(subFragment != null)
                            subFragment.upDateKeyname(Integer.parseInt(""+button.getTag()),name);
                    }
                }
            });
            builder.create().show();

    }


    /**
     * Reached only from onLongClick, after the tag has parsed to a positive index.
     */
    private void showPopMenu(final View v){
        PopupMenu popupMenu = new PopupMenu(getActivity(),v);
        popupMenu.inflate(R.menu.remotekey_menu);
        Menu menu  = popupMenu.getMenu();
        // Makes the first menu item visible only when the pressed view is one of the renamable
        // buttons.
        for(int renamableKeyId : renamableKeyIds){
            if(renamableKeyId == v.getId()){
                menu.getItem(0).setVisible(true);
                break;
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.modkeyname:
                        reNameKey(v);
                        break;
                    case R.id.restudykey:
                        // Asks the controller to relearn the code for this key's tag index.
                        studyKey(Integer.parseInt(""+v.getTag()));
                        break;
                    default:break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void studyKey(int keyID){
        if(subFragment!=null)
            subFragment.studyKey(keyID);
    }


    // Resource ids of all remote control buttons handled below
    @OnClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.btn_funcfastff,
            R.id.remote_num1, R.id.remote_num2, R.id.remote_num3, R.id.remote_num4,
            R.id.remote_num5, R.id.remote_num6, R.id.remote_num7, R.id.remote_num8,
            R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up, R.id.remote_btn_down,
            R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok, R.id.remote_btn_menu,
            R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown, R.id.space_line1})
    public void onClick(View view) {
        // Stays -1 unless the tag parses, so untagged views never send anything.
        int keyIndex = -1;
        // Only the two choice buttons need extra handling; every other key relies only on the tag
        // lookup below.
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
            // A tag of "12" sends index 12, while "0" sends nothing. A null tag makes parseInt
            // throw NumberFormatException, which is caught, so nothing is sent.
            keyIndex = Integer.parseInt((String) view.getTag());
            if(keyIndex>0)
            sendKeyIRKeySTB(keyIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    /**
     * Called only by the two panel-switch cases in onClick.
     */
    private void vibrate() {
        if(subFragment != null)
            subFragment.vibrate();
    }

}
