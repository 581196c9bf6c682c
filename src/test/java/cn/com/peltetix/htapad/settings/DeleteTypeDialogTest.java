/*
 * Builds DeleteTypeDialog on a bare Activity and presses its OK button with an empty code, a wrong
 * code and the right one. The callback given as the third argument adds to a list, so the list
 * shows whether the dialog reported anything and what it reported.
 */
package cn.com.peltetix.htapad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.dialog.DeleteTypeDialog;

/** The authorization code dialog, made by code as nothing in the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTypeDialogTest {

    @Test
    public void onlyItsCodePasses601AndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> passed = new ArrayList<>();
        // passed::add receives the value the dialog reports when the code is right.
        DeleteTypeDialog dialog = new DeleteTypeDialog(activity, 0, passed::add);
        dialog.show();
        EditText code = (EditText) dialog.findViewById(R.id.et_product_type);

        // An empty code shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("授权码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        code.setText("MYMEI"); // wrong, as the check is case-sensitive
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入正确的授权码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(passed.isEmpty());

        code.setText("mymei");
        dialog.findViewById(R.id.btnOk).performClick();
        // The right code reports 601 exactly once and closes the dialog.
        assertEquals(List.of(601), passed);
        assertFalse(dialog.isShowing());
    }
}
