/*
 * Shows the notification and help settings from the settings_fragment XML and keeps the summaries
 * of the sound, vibrate and offer entries in step with the values held by PreferencesProvider. The
 * activity listens for shared preference changes only between onResume and onPause. Every change
 * or resume recomputes the sound and vibrate summaries, while the offer summary is refreshed on
 * create and whenever its checkbox is clicked. Clicking the help entry opens HelpPagesActivity.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.view.MenuItem;
import android.view.Window;

import com.lorretia.activity.R;
import com.lorretia.storage.filesystem.PreferencesProvider;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private RingtonePreference mNotificationRingtonePreference;
	private ListPreference mNotificationVibratePreference;
	private CheckBoxPreference mOfferNotificationPreference;
	private PreferencesProvider mPreferencesKeys;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// super.onCreate and addPreferencesFromResource.
		requestWindowFeature();
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_fragment);

		mPreferencesKeys = new PreferencesProvider(this);

		mNotificationRingtonePreference = (RingtonePreference) getPreferenceScreen()
				.findPreference(
						"notification_sound_preference_key");
		mNotificationVibratePreference = (ListPreference) getPreferenceScreen()
				.findPreference(
						"notification_vibrate_preference_key");

		mOfferNotificationPreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(
						"notification_offer_key");

		setActivityClickListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits change callbacks to the time the
		// screen is in front; the refresh below also picks up changes made while paused.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		updateSharePreferencesChanges();
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSharePreferencesChanges();
	}

	private void setActivityClickListeners() {
		updateOfferNotificationSummary();
		final SettingsActivity context = this;
		ListPreference helpPreference = (ListPreference) findPreference("preference_help_key");
		// Returning true from the listener marks the click as handled after the help pages are
		// started.
		helpPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						((ListPreference) arg0).getDialog().dismiss();
						startActivity(new Intent(context,
								HelpPagesActivity.class));
						return true;
					}
				});

		CheckBoxPreference offerPreference = (CheckBoxPreference) findPreference("notification_offer_key");
		offerPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						// Recomputes the summary from the stored value after the checkbox toggles.
						updateOfferNotificationSummary();
						return true;
					}
				});
	}

	private void updateOfferNotificationSummary() {
		if (mPreferencesKeys.getOfferNotificationPreference()) {
			mOfferNotificationPreference
					.setSummary(getString(R.string.settings_notification_offer_summary_enable));
		} else {
			mOfferNotificationPreference
					.setSummary(getString(R.string.settings_notification_offer_summary_disable));
		}
	}

	@SuppressWarnings("deprecation")
	private void updateSharePreferencesChanges() {
		// Set RingTone preference
		String ringTonePreference = mPreferencesKeys.getSoundPreference();
		// The lookup happens before the empty check. An empty stored value means silent and takes
		// precedence; a value RingtoneManager cannot resolve leaves the previous summary in place.
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				Uri.parse(ringTonePreference));
		if (ringTonePreference.equals("")) {
			mNotificationRingtonePreference
					.setSummary(getString(R.string.settings_notification_sound_silent));
		} else if (ringtone != null) {
			String title = ringtone.getTitle(this);
			mNotificationRingtonePreference.setSummary(title);
		}

		// Set Vibrate preference
		mNotificationVibratePreference.setSummary(mPreferencesKeys
				.getVibratePreference());
	}
	
	/**
	 * Wraps the framework call to ask for a custom title bar; onCreate calls it before any content
	 * is set.
	 */
	private void requestWindowFeature(){
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

}
