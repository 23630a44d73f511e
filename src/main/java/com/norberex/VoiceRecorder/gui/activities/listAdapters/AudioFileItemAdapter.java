/*
 * Renders each audio file as a list row with its display name and duration, and shows a playing
 * marker on the row whose file name matches the current file. A row is inflated through the
 * hosting activity's inflater only when no recycled view is passed in. setCurrentFile stores the
 * file and asks the list to redraw, so the marker moves without rebuilding the adapter.
 */
package com.norberex.VoiceRecorder.gui.activities.listAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFile;

public class AudioFileItemAdapter extends ArrayAdapter<AudioFile>
{
	private final Context _context;
	private final int _resourceId;
	private final AudioFile[] _objects;
	private AudioFile _currentFile;

	public AudioFileItemAdapter(Context context, int resource, AudioFile[] objects) {
		super(context, resource, objects);
		_context = context;
		_resourceId = resource;
		_objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// The context passed to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		if (row == null)
			row = ((Activity)_context).getLayoutInflater().inflate(_resourceId, parent, false);
		
		AudioFile item = _objects[position]; 
		((TextView)row.findViewById(R.id.row_title)).setText( item.getDisplayName() );
		((TextView)row.findViewById(R.id.row_duration)).setText( item.getDuration().toString() );
		
		// Rows are matched by file name, not by object identity, so a different AudioFile instance
		// for the same recording still gets the marker.
		if (_currentFile != null && item.getFileName().equals(_currentFile.getFileName()))
			row.findViewById(R.id.marker_is_playing).setVisibility(View.VISIBLE);
		else
			row.findViewById(R.id.marker_is_playing).setVisibility(View.INVISIBLE);
	    
		return row;
	}

	public void setCurrentFile(AudioFile file) {
		_currentFile = file;
		notifyDataSetChanged();
	}

	public Object getCurrentFile() {
		return _currentFile;
	}

}
