/*
 * Lists the repository's audio files, plays a file when its row is tapped, and offers delete,
 * share and retitle through a context menu. Between onStart and onStop it listens for file-list
 * domain events and for the player's file-changed event. A list event rebuilds the adapter from a
 * fresh repository array, and a file change only moves the playing marker. Row positions are
 * looked up in the repository, not the adapter, so both must keep the same order. On start it also
 * opens the title dialog for a file left in the shared EditTitleOfAudioFileBag.
 */
package com.norberex.VoiceRecorder.gui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.norberex.Common.domainEvents.DomainEvents;
import com.norberex.Common.domainEvents.IHandleDomainEvent;
import com.norberex.Common.objectEvents.IHandleEvent;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.domain.events.AudioFilesUpdatedEvent;
import com.norberex.VoiceRecorder.gui.activities.listAdapters.AudioFileItemAdapter;
import com.norberex.VoiceRecorder.gui.dialogs.TitleDialog;
import com.norberex.VoiceRecorder.gui.services.EditTitleOfAudioFileBag;

import java.io.File;

public class ListFragment extends SherlockFragment implements IHandleDomainEvent<AudioFilesUpdatedEvent>
{
	private ListView _listView;
	private AudioFileItemAdapter _fileItemAdapter;
	private SoundOutput _soundOutput;
	private SoundInput _soundInput;
	private AudioFileRepository _fileRepository;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		_listView = (ListView) getView().findViewById(R.id.listView);
		_soundOutput = SL.get(SoundOutput.class);
		_soundInput = SL.get(SoundInput.class);
		_fileRepository = SL.get(AudioFileRepository.class);
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the repository directly, which relies on getAsArray
				// returning files in the same order as get.
				onAudioFileItemClicked( _fileRepository.get(position) );
			}
		});
		
	    _listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
			}
		});
	}	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Paired with the removals in onStop, so a stopped fragment receives no list or player
		// events.
		DomainEvents.addListener(this);
		
		_soundOutput.onFileChangedEvent.addListener(this, new IHandleEvent() { @Override public void onEvent() { onFileChanged(); } } );
		// Rebuilt on every start, so files added or renamed while the fragment was stopped appear.
		updateDisplayedList();

		// A recording that just ended hands its file over for a title.
		final EditTitleOfAudioFileBag bag = SL.get(EditTitleOfAudioFileBag.class);
		// The bag is cleared only from the close callback, so the file stays pending until its
		// dialog is closed by any path.
		if (bag.getCurrent() != null)
			openTitleDialog(bag.getCurrent(), new Runnable() { @Override public void run() { bag.setCurrent(null); } });
	}
	
	@Override
	public void onStop()
	{
		_soundOutput.onFileChangedEvent.removeAllListenersOf(this);
		DomainEvents.removeListener(this);
		super.onStop();
	}
	
	private void onAudioFileItemClicked(AudioFile audioFile)
	{
		if (!_soundOutput.start(audioFile))
		{
			Toast.makeText(getActivity(), R.string.str_error_unable_to_play, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void updateDisplayedList()
	{
		AudioFile[] items = _fileRepository.getAsArray();
		// A new adapter starts with no current file, so the playing marker has to be set again
		// right after attaching it.
		_fileItemAdapter = new AudioFileItemAdapter(getActivity(), R.layout.listviewrow_filelist, items);
		_listView.setAdapter(_fileItemAdapter);
		_fileItemAdapter.setCurrentFile(_soundOutput.getFile());
	}

	void onContextMenuChangeTitleClicked(AudioFile file)
	{
		openTitleDialog(file, null);
	}

	void openTitleDialog(AudioFile audioFile, final Runnable afterClosing)
	{
		final TitleDialog dialog = new TitleDialog(getActivity(), audioFile);
		dialog.setOnDialogClosed(new Runnable(){
			@Override public void run() {
				// Rebuilding the list makes a changed title visible before the caller's follow-up
				// runs.
				updateDisplayedList();
				if (afterClosing != null)
					afterClosing.run();
			}
		});

		dialog.show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int index = info.position;
	    // The menu's row position is resolved against the repository, the same as for a tap.
	    AudioFile selectedFile = _fileRepository.get(index);
	    
	    if(item.getItemId() == R.id.menu_context_delete)
	    	onContextMenuDeleteClicked(selectedFile);

	    if(item.getItemId() == R.id.menu_context_share)
	    	onContextMenuShareClicked(selectedFile);

	    if(item.getItemId() == R.id.menu_context_title)
	    	onContextMenuChangeTitleClicked(selectedFile);
	    
	    return super.onContextItemSelected(item);
	}

	private void onContextMenuShareClicked(AudioFile selectedFile) 
	{
		Report.logInfo("Datei soll geteilt werden: " + selectedFile.getFullPath());
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(selectedFile.getFullPath()) ));
		// Only wav and mp4 files get a MIME type, and mp4 recordings are sent as audio/aac.
		if (selectedFile.getExtension().equals("wav"))
			shareIntent.setType("audio/wav");
		if (selectedFile.getExtension().equals("mp4"))
			shareIntent.setType("audio/aac");
		
		startActivity(Intent.createChooser(shareIntent, selectedFile.getFileName()));
	}
	
	private void onContextMenuDeleteClicked(AudioFile selectedFile) 
	{
		Report.logInfo("Datei soll gelöscht werden: " + selectedFile.getFullPath());
		// The played file is captured before stopping, so the same name check can decide the
		// detach step after deletion.
		AudioFile playedFile = _soundOutput.getFile();
	    // Playback of the selected file is stopped before its file is deleted. Files are compared
	    // by name, as in the adapter.
	    if (playedFile != null && playedFile.getFileName().equals(selectedFile.getFileName()))
	    	_soundOutput.stop();
	    
	    _fileRepository.deleteAudioFile(selectedFile);
	    
	    // While registered, this fragment handles the event itself in onDomainEvent and rebuilds
	    // its list.
	    DomainEvents.raise(new AudioFilesUpdatedEvent());

	    // The player's file is cleared only after the deletion and list event. Without this, it
	    // would still refer to the deleted file.
	    if (playedFile != null && playedFile.getFileName().equals(selectedFile.getFileName()))
	    	_soundOutput.setFile(null);
	}
	
	public void onFileChanged()
	{
		// The file-changed listener is registered in onStart before the list is first built, so
		// the adapter may not exist yet.
		if (_fileItemAdapter == null)
			updateDisplayedList();

		_fileItemAdapter.setCurrentFile(_soundOutput.getFile());
	}

	@Override public void onDomainEvent(AudioFilesUpdatedEvent event) {
		updateDisplayedList();
	}
}
