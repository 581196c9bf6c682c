package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltetix.htapad.adapter.NASFileListItem;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASLoginActivity;

/** The NAS tab against the stand-in player's NAS. */
@RunWith(RobolectricTestRunner.class)
public class NasTabTest {

    @Rule
    public PlayerRule rule = new PlayerRule();

    private ImeiMainActivity main;

    @Before
    public void freshProcess() {
        NASFragment.isLogin = false;
        NASFragment.token = "";
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lays the screen out so that list rows exist. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    private void openNasTab() throws Exception {
        main = AppStartTest.start();
        ((GridView) main.findViewById(R.id.footer_grid)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.filelistView);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView l = list();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            names.add(((NASFileListItem) l.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void withoutSavedPassTheLoginScreenOpensWrongPassStaysRightPassListsRoot() throws Exception {
        openNasTab();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NASLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(standin.StandInPlayer.ADDRESS + ":9998", login.getStringExtra("ip"));

        NASLoginActivity screen = Robolectric.buildActivity(NASLoginActivity.class, login).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.tv_nas_login_msg);
        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("wrong");
        screen.findViewById(R.id.btn_nas_login).performClick();
        waitFor(() -> message.getText().length() > 0);
        assertEquals("密码错误", message.getText().toString());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("nas1234");
        screen.findViewById(R.id.btn_nas_login).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> !rows().isEmpty());
        assertEquals(List.of("docs", "photos", "readme.txt"), rows());
        assertEquals("我的NAS", ((TextView) main.findViewById(R.id.txtfileName)).getText().toString());
    }
}
