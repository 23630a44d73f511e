/*
 * Shows a modal alert with a single-line text field prefilled with the file's current title. The
 * edited text is written back to the file only when the positive button is pressed. The negative
 * button and a cancel leave the title unchanged. Every close path runs the optional callback. The
 * callback field is read when the dialog closes, so setOnDialogClosed may be called any time
 * before that.
 */
package com.norberex.VoiceRecorder.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norberex.Common.reporting.Report;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFile;

public class TitleDialog 
{
	private final AudioFile _file;
	private Context _context;
	private Runnable _onDialogClosed;
	
	public TitleDialog(Context context, AudioFile file)
	{
		_context = context;
		_file = file;
	}
	
	public void setOnDialogClosed(Runnable runnable) {
		_onDialogClosed = runnable;
	}
	
	public void show() 
	{
		Report.logInfo("Öffne Titel Dialog");
		
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);

		alert.setTitle(R.string.str_dialog_title_caption);
		alert.setMessage(R.string.str_dialog_title_message);

		// Set an EditText view to get user input 
		final EditText input = new EditText(_context);
		input.setText(_file.getTitle());
		input.setSingleLine();
		alert.setView(input);
		
		// A cancel, such as the back key, fires no button listener, so it needs its own handler to
		// still run the close callback.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Report.logInfo("Titel Dialog wurde ohne Auswahl abgebrochen");
				if (_onDialogClosed != null)
					_onDialogClosed.run();
			}
		});

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Report.logInfo("Titel Dialog wurde bestätigt");
				// Stores the text exactly as typed, including an empty string, with no trimming or
				// check.
				_file.setTitle(input.getText().toString());
				
				if (_onDialogClosed != null)
					_onDialogClosed.run();
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Report.logInfo("Titel Dialog wurde abgebrochen");
				if (_onDialogClosed != null)
					_onDialogClosed.run();
			}
		});

		alert.show();
		
	}
	

}
