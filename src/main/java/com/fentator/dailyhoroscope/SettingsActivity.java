/*
 * Lets the user pick a zodiac sign from a list and turn notifications on or off with a switch in
 * the list's footer. onCreate builds the list, checks the saved sign and wires the switch, whose
 * changes are persisted and logged to Flurry on a background task. Tapping a sign saves it and
 * finishes with RESULT_OK, reporting whether a sign was stored beforehand. Tapping the footer row,
 * which has no Sign item, toggles the switch instead.
 */
package com.fentator.dailyhoroscope;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.flurry.android.FlurryAgent;
import com.fentator.dailyhoroscope.data.PersistenceManager;
import com.fentator.dailyhoroscope.data.Sign;
import com.fentator.dailyhoroscope.data.SignFactoy;
import com.fentator.dailyhoroscope.ui.SignAdapter;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends ListActivity implements
		CompoundButton.OnCheckedChangeListener {

	public static final String EXTRA_FIRST_RUN = "extra_first_run";

	private static final String TAG = "SettingsActivity";

	private static final String STATE_SELECTED = "state_selected";

	private Switch mSwitchView;

	private SignAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		fillList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int selected = getListView().getCheckedItemPosition();
		outState.putInt(STATE_SELECTED, selected);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The footer was added without data, so its position yields null here and takes the else
		// branch.
		Sign sign = (Sign) l.getItemAtPosition(position);
		if (sign != null) {
			mAdapter.setSelected(position);
			mAdapter.notifyDataSetChanged();
			// save sign
			PersistenceManager manager = PersistenceManager
					.getInstance(getApplicationContext());
			// Read before saveSign so the flag reflects whether a sign id existed before this
			// choice.
			boolean isFirstRun = manager.getSignId() == null;
			manager.saveSign(sign);

			Intent data = new Intent();
			data.putExtra(EXTRA_FIRST_RUN, isFirstRun);
			setResult(RESULT_OK, data);

			finish();
		} else {
			// toggle alarms
			mSwitchView.toggle();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			// Set after navigating up so the exit uses the slide-down animation; 0 means no enter
			// animation.
			overridePendingTransition(0, R.anim.slide_out_down);
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PersistenceManager manager = PersistenceManager
				.getInstance(getApplicationContext());
		manager.setAlarms(isChecked);

		// The Flurry event is logged on an AsyncTask, off the UI thread, while the setting itself
		// is saved synchronously.
		new TrackTask().execute(isChecked);

	}

	/**
	 * Fills the list with all signs and checks the saved one; hides the
	 * action bar when no sign has been chosen yet.
	 */
	private void fillList() {
		Sign[] signs = SignFactoy.getSigns(getApplicationContext());
		mAdapter = new SignAdapter(this, R.layout.item_list_sign, signs);
		// The footer is added before setListAdapter, since older ListView versions reject footers
		// added after the adapter is set.
		addFooterView();
		setListAdapter(mAdapter);

		Sign sign = PersistenceManager.getInstance(getApplicationContext())
				.getSign();
		if (sign != null) {
			int selection = SignFactoy.getSignPosition(getApplicationContext(),
					sign.id);
			mAdapter.setSelected(selection);
			getListView().setItemChecked(selection, true);
		} else {
			// With no saved sign the action bar, and its Up button, is hidden.
			getActionBar().hide();
		}
	}

	/**
	 * Adds the footer holding the notifications switch.
	 */
	private void addFooterView() {
		ListView view = getListView();
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.item_list_footer, view, false);
		mSwitchView = (Switch) footerView.findViewById(R.id.footer_switch);
		mSwitchView.setChecked(PersistenceManager.getInstance(
				getApplicationContext()).areAlarmsSet());
		// The listener is attached only after setChecked, so restoring the saved state neither
		// re-saves it nor logs an event.
		mSwitchView.setOnCheckedChangeListener(this);
		// Keeps the switch from taking focus, so taps on the footer row still reach
		// onListItemClick.
		mSwitchView.setFocusable(false);
		view.addFooterView(footerView);
	}

	/**
	 * Used to track when a user turns notification on or off
	 */
	private class TrackTask extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			// execute is always called with exactly one value, so only the first element is read.
			boolean isOn = params[0];
			Map<String, String> interaction = new HashMap<String, String>();
			interaction.put("notifications", String.valueOf(isOn));
			FlurryAgent.logEvent("ToggleNotifications", interaction);
			return null;
		}

	}
}
