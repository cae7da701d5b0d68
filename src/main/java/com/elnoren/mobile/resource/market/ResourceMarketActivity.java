package com.elnoren.mobile.resource.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The resource market: MarketFragment on the market's first page. Entries that open a sub-market
 * are shown in this screen, one on top of the other, back returning to the previous one.
 */
public class ResourceMarketActivity extends FragmentContainerActivity implements BaseFragment.FragmentListener {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        fragment = MarketFragment.newInstance(ApiUrls.getMarketUrl(this, 0), getString(R.string.app_market_title));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void showFragment(Fragment next) {
        fragment = next;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, next)
                .addToBackStack(null).commit();
    }
}
