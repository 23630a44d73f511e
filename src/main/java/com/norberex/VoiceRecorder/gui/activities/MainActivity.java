/*
 * On creation the main screen registers itself with App, creates the Notifier, inflates the layout
 * and asks GoPro for the purchase status asynchronously. The answer is stored and the options menu
 * is rebuilt, so the buy item can appear only after a status that offers purchases has arrived.
 * Start and stop report the screen to Report and ask the Notifier to update. Menu items open the
 * recording or settings screens, ask before deleting every recording, or start a purchase whose
 * result returns through onActivityResult.
 */
package com.norberex.VoiceRecorder.gui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norberex.Common.domainEvents.DomainEvents;
import com.norberex.Common.gopro.GoPro;
import com.norberex.Common.gopro.GoProQueryResult;
import com.norberex.Common.gopro.IVersionDetailsQueryResultListener;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.App;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.domain.events.AudioFilesUpdatedEvent;
import com.norberex.VoiceRecorder.gui.services.Notifier;

/**
 * Launcher screen: hosts the recording list and the player, with the options menu.
 */
public class MainActivity extends SherlockFragmentActivity
{
	/**
	 * Request code passed to startPurchase. Only results carrying it are handed to endPurchase.
	 */
	private static final int REQUEST_CODE_BUY_PRO = 1001;

	/**
	 * Null until the first status arrives, and while it is null the buy item stays hidden.
	 */
	private GoProQueryResult _goProStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// SoundOutput's position timer posts through App.runOnUiThread.
		App.setMainActivity(this);
		// Created here so that it follows SoundOutput's state from now on.
		SL.get(Notifier.class);
		setContentView(R.layout.activity_main);
		Report.showStatusToast(this);
		queryGoProStatus();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Report.startActivity(this);
		SL.get(Notifier.class).update();
	}

	@Override
	protected void onStop()
	{
		Report.stopActivity(this);
		SL.get(Notifier.class).update();
		super.onStop();
	}

	private void queryGoProStatus()
	{
		SL.get(GoPro.class).getStatus(new IVersionDetailsQueryResultListener() {
			@Override public void OnGoProDetailsAvailable(GoProQueryResult result) {
				_goProStatus = result;
				supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		// Evaluated on every menu build. supportInvalidateOptionsMenu in the status callback
		// triggers a rebuild that reads the new value.
		menu.findItem(R.id.menu_buypro).setVisible(_goProStatus != null && _goProStatus.showPurchaseOption());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_start_recording)
			startActivity(new Intent(this, RecordingActivity.class));
		else if (item.getItemId() == R.id.menu_delete_all)
			onDeleteAllClicked();
		else if (item.getItemId() == R.id.menu_settings)
			startActivity(new Intent(this, SettingsActivity.class));
		else if (item.getItemId() == R.id.menu_buypro)
			SL.get(GoPro.class).startPurchase(this, REQUEST_CODE_BUY_PRO);
		else
			return super.onOptionsItemSelected(item);
		// Every branch except the fallback ends here, which marks the item as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A finished purchase leaves GoPro's cached status at pro, which hides the item.
		if (requestCode == REQUEST_CODE_BUY_PRO && SL.get(GoPro.class).endPurchase(resultCode, data))
			queryGoProStatus();
	}

	/**
	 * Only the positive button deletes. The negative button has no listener and just closes the
	 * dialog.
	 */
	private void onDeleteAllClicked()
	{
		new AlertDialog.Builder(this)
			.setMessage(R.string.str_dialog_question_delete_all)
			.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Report.logInfo("Alle Aufnahmen sollen gelöscht werden");
					SoundOutput soundOutput = SL.get(SoundOutput.class);
					// Playback stops before the files are removed. Afterwards the player is
					// emptied and AudioFilesUpdatedEvent is raised, so listeners can reload the
					// list.
					soundOutput.stop();
					SL.get(AudioFileRepository.class).deleteAllFiles();
					soundOutput.setFile(null);
					DomainEvents.raise(new AudioFilesUpdatedEvent());
				}
			})
			.setNegativeButton(R.string.str_no, null)
			.show();
	}
}
