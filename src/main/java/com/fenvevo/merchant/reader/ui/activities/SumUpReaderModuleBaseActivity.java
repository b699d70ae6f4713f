/*
 * Base activity for the reader module's screens. onCreate first checks the shared identity model.
 * If the user is logged out and the subclass needs an access token, it starts login and finishes.
 * Otherwise it fixes the orientation, sets up the action bar, rebuilds the menu on back-stack
 * changes and hands off to onSafeCreate. onResume re-checks the token once after the app returns
 * from the background. Every activity start and back press gets a slide animation, and the
 * showFragment overloads all end in one method that replaces a container's fragment by tag.
 */
package com.fenvevo.merchant.reader.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.util.ViewUtils;

public abstract class SumUpReaderModuleBaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A subclass that overrides requiresAccessToken to return false opens even while logged
		// out.
		if (((!ReaderModuleCoreState.Instance().get(IdentityModel.class).isLoggedIn()) && requiresAccessToken())) {
			Log.dAndCrashTracker("App was killed in the background, redirecting to login");
			LoginActivity.startForExpiredAccessTokenPassingDeepLink(false, null);
			// Passing null instead of savedInstanceState keeps saved fragments from being restored
			// into an activity that finishes straight away.
			super.onCreate(null); // must be called, otherwise crash is triggered
			finish();
			return;
		}

		super.onCreate(savedInstanceState);

		// isTablet is a configuration-dependent boolean resource. Tablets may rotate freely; other
		// devices stay in user-controlled portrait.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

		setUpActionBar();

		// The options menu can depend on the visible fragment, so each back-stack change forces it
		// to be rebuilt.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				supportInvalidateOptionsMenu();
			}
		});

		// Subclass setup belongs here rather than in onCreate, so it never runs on the login
		// redirect path above.
		this.onSafeCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ReaderModuleCoreState.Instance().isAppInBackground()) {
			// The flag is cleared before the check, so later resumes skip the token check until
			// something sets the flag again.
			ReaderModuleCoreState.Instance().setAppInBackground(false);

			if (ReaderModuleCoreState.Instance().get(IdentityModel.class).isLoggedIn()) {
				ReaderModuleCoreState.Instance().get(AccessTokenHelper.class).checkAccessToken();

			}
		}
	}

	protected abstract void onSafeCreate(Bundle savedInstanceState);

	protected void setUpActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Defaults to true, so every subclass is guarded by the login check unless it overrides this.
	 */
	protected boolean requiresAccessToken() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow behaves exactly like the back key, including the reverse slide animation.
		case android.R.id.home:
			// Invokes onBackPressed method
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		getClass().getName();

		super.onBackPressed();
		// This runs after super so the reverse slide applies to the transition that the back press
		// just started.
		animateDown();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		animateUp();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);

		animateUp();
	}

	/**
	 * Despite the parameter name, any int is shown as its decimal text, for example 1500 becomes
	 * "1500".
	 */
	protected void setLabel(int id, int valueInMillis) {
		this.setLabel(id, Integer.toString(valueInMillis));
	}

	protected void setLabel(int id, CharSequence value) {
		ViewUtils.setLabel(this, id, value);
	}

	public void showFragment(Fragment fragment, boolean addToBackStack) {
		showFragment(R.id.fragment_container, fragment, addToBackStack);
	}

	public void slideInFragment(Fragment fragment) {
		showFragment(R.id.fragment_container, fragment, false, R.anim.slide_in_right, R.anim.slide_out_left, -1, -1);
	}

	public void fadeInFragment(Fragment fragment) {
		showFragment(R.id.fragment_container, fragment, false, R.anim.fade_in, R.anim.fade_out, -1, -1);
	}

	public void showFragment(Fragment fragment, String fragmentTag, boolean addToBackStack) {
		showFragment(R.id.fragment_container, fragment, fragmentTag, addToBackStack, -1, -1, -1, -1);
	}

	public void showFragment(int containerRes, Fragment fragment, boolean addToBackStack) {
		showFragment(containerRes, fragment, addToBackStack, -1, -1, -1, -1);
	}

	public void showFragment(int containerRes, Fragment fragment, boolean addToBackStack, int enter, int exit,
			int popEnter, int popExit) {
		// The fragment's simple class name becomes its tag. getFragment(Class) depends on this to
		// find the fragment again.
		showFragment(containerRes, fragment, fragment.getClass().getSimpleName(), addToBackStack, enter, exit,
				popEnter, popExit);
	}

	public void showFragment(int containerRes, Fragment fragment, String fragmentTag, boolean addToBackStack,
			int enter, int exit, int popEnter, int popExit) {
		// On a finishing activity the transaction is skipped and only an info line is logged.
		if (isFinishing()) {
			Log.i("Activity is finishing, not showing fragment");
			return;
		}

		fragment.getClass().getSimpleName();
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Back-stack entries are unnamed. When no pop animations are given, the standard open
		// transition is used. For example, showFragment(f, true) passes four -1 values and gets
		// TRANSIT_FRAGMENT_OPEN.
		if (addToBackStack) {
			if (popEnter == -1 && popExit == -1)
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			ft.addToBackStack(null);
		}

		// -1 means "no custom animation". If any one of the four values differs from -1, all four
		// go to setCustomAnimations, remaining -1 values included.
		if (enter != -1 || exit != -1 || popEnter != -1 || popExit != -1)
			ft.setCustomAnimations(enter, exit, popEnter, popExit);

		ft.replace(containerRes, fragment, fragmentTag);
		// Allowing state loss lets the replace go through after state was saved, but the change
		// may then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
		// This only finds fragments shown with the default tag, which is their simple class name.
		return getFragment(fragmentClass.getSimpleName());
	}

	public Fragment getFragment(String fragmentTag) {
		return getSupportFragmentManager().findFragmentByTag(fragmentTag);
	}

	public Fragment getCurrentFragment() {
		// Returns the fragment now in the default container, or null if it is empty.
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public void animateDown() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void animateUp() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
