package com.calnerix.watermelonraised.activity;

import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.fragmet.RuleDetailFragment;

/**
 * The rules page: hosts RuleDetailFragment (a platform Fragment) under the title bar.
 */
public class ShowRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_rule);
		initTile("众筹规则");
		// A re-created screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			// This is the platform FragmentManager, since the support one cannot take a platform
			// Fragment. replace leaves this as the container's only fragment.
			getFragmentManager().beginTransaction()
					.replace(R.id.container, new RuleDetailFragment()).commit();
		}
	}
}
