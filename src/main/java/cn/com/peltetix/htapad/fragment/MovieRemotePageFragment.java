/*
 * Inflates the movie control panel, binds its views with ButterKnife and turns each tap into a
 * single Android key code or a panel switch. Taps arrive through the annotated onClick, which the
 * ButterKnife binding in onCreateView wires up, so clicks are handled only between that call and
 * the unbind in onDestroyView. The controller reference, filled by the constructor or in onCreate,
 * is the only link to playback. The menu and number panels share one slot, and onClick keeps
 * exactly one of them visible.
 */
package cn.com.peltetix.htapad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ReControl2Fragment;

/**
 * Remote page whose keys are forwarded as Android KeyEvent codes to the ReControl2Fragment given
 * in the constructor, or to its parent fragment when the framework recreates it. Every helper
 * checks subFragment for null, so without it the page still toggles panels but sends nothing.
 */
@SuppressLint("ValidFragment")
public class MovieRemotePageFragment extends BaseEmptyFragment {
    private Unbinder unbinder;
    /**
     * Set from the "index" argument in onCreateView; it stays 0 when the page is created without
     * arguments.
     */
    private int fragmentIndex = 0;
    @BindView(R.id.btn_123choice)
    Button btn123choice;
    @BindView(R.id.btn_funcfastfb)
    Button btnFuncfastfb;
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
     * Receiver of every key, voice and vibration request from this page; it can be null, and each
     * helper checks it before use.
     */
    private ReControl2Fragment subFragment;

    /**
     * When the framework recreates the page it uses the no-argument constructor, so this reference
     * is lost and onCreate has to find the controller again.
     */
    public MovieRemotePageFragment(ReControl2Fragment subFragment) {
        this.subFragment = subFragment;
    }

    /** For the framework when it recreates the page; onCreate then takes the parent as subFragment. */
    public MovieRemotePageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only runs when no controller was passed in. A page attached directly to an activity has
        // no parent, so the field stays null and taps send nothing; a parent of another type makes
        // the cast throw.
        if (subFragment == null) {
            subFragment = (ReControl2Fragment) getParentFragment();
        }
    }

    /**
     * Empty body, so child fragments attached to this page trigger nothing here.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
    }


    /**
     * Central forwarding point for onClick; the key code is passed through unchanged.
     */
    private void sendKeyToSTB(int keyID) {
        if (subFragment != null)
            subFragment.sendKeyToSTB(keyID);
    }

    /**
     * Forwards to the same sendKeyToSTB call as the helper above; onClick never calls it.
     */
    private void sendKeyIRKeySTB(int keyID) {
        if (subFragment != null)
            subFragment.sendKeyToSTB(keyID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are optional; a missing bundle keeps the default index.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentIndex = bundle.getInt("index");
        }

        View view = inflater.inflate(R.layout.movie_controlpanel, container, false);
        // The binding fills the view fields and registers onClick; the returned Unbinder is kept
        // so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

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
        // After this the bound view fields no longer refer to live views, so nothing may touch
        // them until onCreateView binds again.
        unbinder.unbind();
    }


    // Resource ids of all remote control buttons handled below
    @OnClick({R.id.btn_menuchoice, R.id.btn_123choice, R.id.btn_voice, R.id.btn_funcpause,
            R.id.btn_funcvolUP, R.id.btn_funcvoldown, R.id.btn_funcmute, R.id.btn_funcfastff,
            R.id.btn_funcfastfb, R.id.remote_num1, R.id.remote_num2, R.id.remote_num3,
            R.id.remote_num4, R.id.remote_num5, R.id.remote_num6, R.id.remote_num7,
            R.id.remote_num8, R.id.remote_num9, R.id.remote_num0, R.id.remote_btn_up,
            R.id.remote_btn_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_ok,
            R.id.remote_btn_menu, R.id.return_btn_return, R.id.btn_pageUp, R.id.btn_pageDown,
            R.id.space_line1})
    public void onClick(View view) {
        // Maps the tapped view's id to one action. For example, remote_btn_ok sends
        // KEYCODE_DPAD_CENTER, and btn_funcfastfb sends KEYCODE_MEDIA_REWIND.
        switch (view.getId()) {
            case R.id.btn_menuchoice:
                vibrate();

                // The background switches on every tap, but the panels only swap while the menu
                // panel is hidden, so repeated taps leave the current layout as it is.
                llMenu.setBackgroundResource(R.drawable.menu_style1);
                if (clMenu.getVisibility() == View.GONE) {
                    clMenu.setVisibility(View.VISIBLE);
                    glNum.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_123choice:
                vibrate();

                // Mirror of the menu case: it shows the number grid and hides the menu panel only
                // if the grid is currently gone.
                llMenu.setBackgroundResource(R.drawable.menu_style2);
                if (glNum.getVisibility() == View.GONE) {
                    glNum.setVisibility(View.VISIBLE);
                    clMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_funcpause:
                sendKeyToSTB(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.btn_funcvolUP:
                sendKeyToSTB(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case R.id.btn_funcvoldown:
                sendKeyToSTB(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case R.id.btn_funcmute:
                sendKeyToSTB(KeyEvent.KEYCODE_VOLUME_MUTE);
                break;
            case R.id.btn_funcfastff:
                sendKeyToSTB(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                break;
            case R.id.remote_btn_ok:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
            case R.id.remote_btn_right:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            // The page keys send the same DPAD up and down codes as the arrow keys below.
            case R.id.btn_pageUp:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case R.id.btn_pageDown:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case R.id.remote_btn_left:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case R.id.remote_btn_up:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case R.id.remote_btn_down:
                sendKeyToSTB(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case R.id.remote_btn_menu:
                sendKeyToSTB(KeyEvent.KEYCODE_MENU);
                break;
            case R.id.return_btn_return:
                sendKeyToSTB(KeyEvent.KEYCODE_BACK);
                break;

            // Voice input is started by the controller; no key code is sent.
            case R.id.btn_voice:
                voiceCmd();
                break;
            case R.id.remote_num1:
                sendKeyToSTB(KeyEvent.KEYCODE_1);
                break;
            case R.id.remote_num2:
                sendKeyToSTB(KeyEvent.KEYCODE_2);
                break;
            case R.id.remote_num3:
                sendKeyToSTB(KeyEvent.KEYCODE_3);
                break;
            case R.id.remote_num4:
                sendKeyToSTB(KeyEvent.KEYCODE_4);
                break;
            case R.id.remote_num5:
                sendKeyToSTB(KeyEvent.KEYCODE_5);
                break;
            case R.id.remote_num6:
                sendKeyToSTB(KeyEvent.KEYCODE_6);
                break;
            case R.id.remote_num7:
                sendKeyToSTB(KeyEvent.KEYCODE_7);
                break;
            case R.id.remote_num8:
                sendKeyToSTB(KeyEvent.KEYCODE_8);
                break;
            case R.id.remote_num9:
                sendKeyToSTB(KeyEvent.KEYCODE_9);
                break;
            case R.id.remote_num0:
                sendKeyToSTB(KeyEvent.KEYCODE_0);
                break;
            case R.id.btn_funcfastfb:
                sendKeyToSTB(KeyEvent.KEYCODE_MEDIA_REWIND);
                break;
            // space_line1 is registered for clicks but has no case, so tapping it does nothing.
            default:
                break;
        }

    }


    private void voiceCmd() {
        if (subFragment != null)
            subFragment.startVoice();
    }

    /**
     * Used only by the two panel-switch cases; key presses do not vibrate.
     */
    private void vibrate() {
        if (subFragment != null)
            subFragment.vibrate();
    }

}
