/*
 * Stand-in for the DroidNinja file picker's BaseFragment (not served): the pickers' fragment base.
 */
package droidninja.filepicker.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
