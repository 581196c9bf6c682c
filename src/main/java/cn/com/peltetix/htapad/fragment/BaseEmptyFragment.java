/*
 * Common Fragment base for these pages; it only declares a public no-argument constructor.
 */
package cn.com.peltetix.htapad.fragment;

import android.support.v4.app.Fragment;

public class BaseEmptyFragment extends Fragment {

    public BaseEmptyFragment() {
        super();
    }

}
