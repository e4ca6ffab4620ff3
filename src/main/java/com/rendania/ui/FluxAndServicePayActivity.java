/*
 * Hosts two payment fragments in one container and swaps them from a radio group. The
 * service-renewal fragment is added at start; the data-package fragment is added only the first
 * time it is chosen. A switch hides the shown fragment and then shows or adds the other, so a
 * hidden fragment keeps its views and loaded data.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendania.app.BaseActivity;
import com.rendania.fragment.FluxPayFragment;
import com.rendania.fragment.ServicePayFragment;

/** 在线充值: service renewal and data packages in two tabs (the layout of PayHistoryActivity). */
public class FluxAndServicePayActivity extends BaseActivity {

	private Fragment fluxFragment;
	private Fragment serviceFragment;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_history);
		TextView titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText("在线充值");
		titleView.setVisibility(View.VISIBLE);
		TextView backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fluxFragment = new FluxPayFragment();
		serviceFragment = new ServicePayFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_pay_history, serviceFragment).commit();
		// currentFragment must always name the fragment on screen, because the next switch hides
		// exactly that one.
		currentFragment = serviceFragment;
		((RadioGroup) findViewById(R.id.rg_pay_history)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the data-package button selects the service
						// fragment.
						switchFragment(checkedId == R.id.rb_flux_pay_history ? fluxFragment : serviceFragment);
					}
				});
	}

	private void switchFragment(Fragment fragment) {
		// Choosing the fragment already shown does nothing.
		if (currentFragment != fragment) {
			// A fragment is added only on its first showing and shown afterwards, because adding a
			// fragment that is already added throws IllegalStateException.
			if (!fragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(currentFragment)
						.add(R.id.fl_pay_history, fragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}
}
