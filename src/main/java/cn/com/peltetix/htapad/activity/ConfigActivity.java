/*
 * Hosts the settings screen. onCreate inflates the layout, keeps a static handle to itself and
 * adds one ConfigFragment to the main container. onNewIntent reuses that fragment when the
 * activity is brought back. onResume hides or fills the top bar, depending on the build flavor and
 * the brand code in the application's guide.
 */
package cn.com.peltetix.htapad.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltetix.htapad.BuildConfig;
import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.fragment.ConfigFragment;

public class ConfigActivity extends BaseActivity {

    private ConfigFragment configFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private RelativeLayout toplayout;

    /**
     * Static handle to the open settings screen; it is set in onCreate.
     */
    public static ConfigActivity mActivity = null;
    public ImageView btnMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_config);
        super.onCreate(savedInstanceState);
        mActivity = this;
        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        toplayout = (RelativeLayout) findViewById(R.id.layoutTop);
        fragmentManager = getFragmentManager();
        configFragment = new ConfigFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.layoutMain, configFragment);
        currentFragment = configFragment;
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of the add not being restored in that case.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Flavors containing nobrand or emei hide the top bar entirely. For the imei flavor
            // built here the bar stays, and only its logo is chosen.
            if (BuildConfig.FLAVOR.contains("nobrand") || BuildConfig.FLAVOR.contains("emei")) {
                toplayout.setVisibility(View.GONE);
            } else {
                // Brand code 500 gets the imovie logo; 601 and every other code end up with
                // m_im_logo.
                if (MyApplication.getInstance().guide.getBrandCode() == 601) {
                    btnMenu.setBackgroundResource(R.drawable.m_im_logo);
                } else if (MyApplication.getInstance().guide.getBrandCode() == 500) {
                    btnMenu.setBackgroundResource(R.drawable.imovie);
                } else if (BuildConfig.FLAVOR.equalsIgnoreCase("nobrand") || BuildConfig.FLAVOR.contains("emei")) {
                    btnMenu.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    btnMenu.setBackgroundResource(R.drawable.m_im_logo);
                }
            }
        } catch (Exception e) {
            // A failure while reading the brand code is only logged, leaving the bar as the layout
            // set it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fragmentManager = getFragmentManager();
        if (null == configFragment) {
            configFragment = new ConfigFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment onCreate added stays; only one not added yet goes in.
        if (!configFragment.isAdded()) {
            ft.add(R.id.layoutMain, configFragment);
        }
        currentFragment = configFragment;
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of the static handle, so the closed screen and its views can be freed.
        mActivity = null;
    }

}
