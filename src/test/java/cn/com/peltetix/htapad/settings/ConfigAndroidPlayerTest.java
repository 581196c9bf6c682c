/*
 * Runs the settings that only the Android player has against a player created with
 * PlayerRule(true), reusing open, opened, click and waitFor from ConfigActivityTest. Each test
 * acts on the screen, then checks the player's request log through asked, the player's tables, or
 * the latest toast. Where an answer must be slow, it is set up with player.on before the screen is
 * opened.
 */
package cn.com.peltetix.htapad.settings;

import static cn.com.peltetix.htapad.settings.ConfigActivityTest.click;
import static cn.com.peltetix.htapad.settings.ConfigActivityTest.open;
import static cn.com.peltetix.htapad.settings.ConfigActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.ConfigActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.utils.VV8Utils;
import standin.StandInPlayer;

/** The settings only the Android player has: movie auto-push, rescan and the NAS password. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndroidPlayerTest {

    @Rule
    public PlayerRule player = new PlayerRule(true);

    private boolean asked(String request) {
        // Matches by prefix, so a request counts whatever its query string.
        return player.player.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    private String toast() {
        // valueOf turns a missing toast into "null", so equals and startsWith never run on null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoPushSwitchSetsThePlayerAfterItsConfirmAndCancelPutsItBack() throws Exception {
        ConfigActivity a = open();
        Switch push = (Switch) a.findViewById(R.id.sw_push_setting);
        // Auto-push starts on, and the switch shows it once the player's info has been read.
        waitFor(push::isChecked);

        click(push);
        // Cancel puts the switch back on, and no turn-on request is sent.
        click(a.confirmDialog.findViewById(R.id.btnConfirmCancel));
        assertTrue(push.isChecked());
        assertFalse(asked("GET /control/trun_push_on.php"));

        click(push);
        // Confirming turns push off on the player, whose push_setting row then has status "0".
        click(a.confirmDialog.findViewById(R.id.btnConfirmOk));
        waitFor(() -> toast().equals("操作成功"));
        assertFalse(push.isChecked());
        assertEquals("0", player.player.table("push_setting").get(0).get("status"));
    }

    @Test
    public void rescanReachesThePlayer() throws Exception {
        ConfigActivity a = open();
        click(a.findViewById(R.id.mov_btn_setting));
        click(a.findViewById(R.id.btn_movie_rescan));
        waitFor(() -> toast().equals("操作成功"));
        assertTrue(asked("GET /control/rescan_movfiles.php"));
    }

    @Test
    public void nasPasswordChange() throws Exception {
        ConfigActivity a = open();
        click(a.findViewById(R.id.nas_btn_chpass_setting));
        EditText oldPass = (EditText) a.findViewById(R.id.edt_oldpass);
        EditText newPass = (EditText) a.findViewById(R.id.edt_newpass);

        oldPass.setText("nas1234");
        newPass.setText("abcd");
        click(a.findViewById(R.id.nas_btn_chpass));
        // A four-character password is refused on the form itself, before any request is made.
        assertEquals("密码至少5位", String.valueOf(newPass.getError()));
        assertFalse(asked("POST /nas/chpass"));

        // A wrong old password reaches the NAS, and the failure toast gives the reason.
        oldPass.setText("wrong-password");
        newPass.setText("secret99");
        click(a.findViewById(R.id.nas_btn_chpass));
        waitFor(() -> toast().startsWith("修改密码失败"));
        assertEquals("修改密码失败 （原密码错误)", toast());

        oldPass.setText("nas1234");
        ((CheckBox) a.findViewById(R.id.cbx_savepass)).setChecked(true);
        click(a.findViewById(R.id.nas_btn_chpass));
        waitFor(() -> toast().startsWith("修改密码成功"));
        // The stored hash is MD5 of the new password followed by a fixed suffix; with the checkbox
        // ticked it is also saved in the preferences.
        String hash = VV8Utils.MD5Helper("secret99" + "NAS_SECRET_PLACEHOLDER");
        assertEquals(hash, player.player.table("nas_account").get(0).get("pass_hash"));
        assertEquals(hash, MyApplication.getInstance().mPref.getString("NASUSER_PASSKEY", ""));
    }

    @Test
    public void nasPasswordChangeWithNoWayToTheNasShowsTheFormAgain() throws Exception {
        ConfigActivity a = open();
        click(a.findViewById(R.id.nas_btn_chpass_setting));
        ((EditText) a.findViewById(R.id.edt_oldpass)).setText("nas1234");
        ((EditText) a.findViewById(R.id.edt_newpass)).setText("secret99");
        // Zeroing the last lookup time makes the fragment look up the WAN address again instead of
        // reusing a recent one, and with the player stopped that lookup fails.
        NASFragment.lastGetWanIPTime = 0;
        player.player.stop();
        click(a.findViewById(R.id.nas_btn_chpass));
        waitFor(() -> toast().equals("获取外网地址失败，请稍后重试"));
        // The form is shown again and the progress view hidden, so the user can retry.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nas_chapass_form).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chpass_progress).getVisibility());
    }

    @Test
    public void rescanAnsweredAfterLeaving() throws Exception {
        StandInPlayer.Page rescan = player.player.page("/control/rescan_movfiles.php");
        // The rescan answer is delayed 500 ms, so it arrives after the activity has been
        // destroyed.
        player.player.on("/control/rescan_movfiles.php", r -> {
            Thread.sleep(500);
            return rescan.answer(r);
        });
        ActivityController<ConfigActivity> c = ConfigActivityTest.opened();
        click(c.get().findViewById(R.id.mov_btn_setting));
        click(c.get().findViewById(R.id.btn_movie_rescan));
        c.pause().stop().destroy();
        // Idling after the answer runs whatever it posts with the activity gone; reaching the
        // assertion means nothing threw.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked("GET /control/rescan_movfiles.php"));
    }
}
