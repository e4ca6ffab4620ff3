/*
 * Shows payment history in two tabs, flux and service, each a fragment placed in one shared
 * container and picked through a RadioGroup. initViews creates both fragments, removes any
 * restored ones, and adds the service fragment right away as the current one. Switching hides the
 * current fragment and then shows the target, or adds it the first time. Each fragment is
 * therefore added at most once and kept hidden afterward rather than rebuilt.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendania.app.BaseActivity;
import com.rendania.fragment.FluxPayHistoryFragment;
import com.rendania.fragment.ServicePayHistoryFragment;
import com.umeng.analytics.MobclickAgent;

public class PayHistoryActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup tabGroup;

	private TextView backButton;
	private TextView titleView;

	private Fragment fluxFragment;
	private Fragment serviceFragment;

	/**
	 * The visible fragment; it must be set before switchFragment runs, because it is passed to
	 * hide.
	 */
	private Fragment currentFragment;

	/**
	 * Used only for the initial setup; switchFragment begins its own transaction, since a
	 * committed transaction cannot be committed again.
	 */
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_history);
		initViews();
		// Runs after initViews, so currentFragment is set before any check change can reach
		// switchFragment.
		initTabs();
	}

	private void initTabs() {

		tabGroup = (RadioGroup) findViewById(R.id.rg_pay_history);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two history buttons switch fragments; any other id is ignored.
				switch (checkedId) {
				case R.id.rb_flux_pay_history:
					switchFragment(fluxFragment);
					break;
				case R.id.rb_service_pay_history:
					switchFragment(serviceFragment);
					break;

				default:
					break;
				}
			}
		});
	}

	public void switchFragment(Fragment fragment) {

		// Selecting the visible tab again does nothing.
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Example: the first tap on flux adds it and hides service; the next tap on service
			// only shows it again, and later flux taps no longer re-add it.
			if (!fragment.isAdded()) {
				transaction.hide(currentFragment)
						.add(R.id.fl_pay_history, fragment).commit();
			} else {
				transaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText("充值历史");
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fluxFragment = new FluxPayHistoryFragment();
		serviceFragment = new ServicePayHistoryFragment();
		transaction = getSupportFragmentManager().beginTransaction();
		// Fragments restored after a recreation are removed at once, before they make their views,
		// so only the two created here are ever in the container.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			transaction.remove(restored);
		}
		// commitNow applies the change at once, so the service fragment is in place before
		// onCreate returns.
		transaction.add(R.id.fl_pay_history, serviceFragment).commitNow();
		currentFragment = serviceFragment;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rb_flux_pay_history:

			break;
		case R.id.rb_service_pay_history:

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause for analytics timing.
		MobclickAgent.onPageStart("PayHistoryActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayHistoryActivity");
		MobclickAgent.onPause(this);
	}
}
