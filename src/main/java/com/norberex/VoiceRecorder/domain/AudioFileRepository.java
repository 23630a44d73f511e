/*
 * Holds the in-memory list of recordings found in one base directory, ordered newest first. The
 * list is filled from disk once, when the repository is built; afterwards createNewAudioFile and
 * the delete methods keep it in step, and each change re-sorts it. getBasePath picks the storage
 * directory once per process and caches it in a static field, preferring external storage and
 * falling back to the app's internal files directory.
 */
package com.norberex.VoiceRecorder.domain;

import android.os.Environment;
import android.util.Log;

import com.norberex.Common.helper.Path;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.App;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioFileRepository {
	/**
	 * Resolved through SL, so the shared Settings instance is created here if nothing has asked
	 * for it yet.
	 */
	private Settings _settings = SL.get(Settings.class);


	ArrayList<AudioFile> _files = new ArrayList<AudioFile>();

	
	public AudioFileRepository() {
		loadFromDisk();
	}
	
	private void loadFromDisk() {
		_files.clear();

		File[] files = new File(getBasePath()).listFiles();
		// Only names that hold a timestamp followed by a wav or mp4 extension count as recordings;
		// find lets the pattern match anywhere in the name.
		Pattern pattern = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2})-(\\d{2})-(\\d{2}).(wav|mp4)");
		for (File file : files) {
			String name = file.getName();
			Matcher matcher = pattern.matcher(name);
			if(matcher.find())
				_files.add(new AudioFile(file.getAbsolutePath()));
		}
		
		sortList();
		
		Report.logInfo(String.format("Lade Liste der Aufnahmen von '%s' (%d Dateien gefunden)", getBasePath(), _files.size()));
	}
	
	private void sortList() {
		Collections.sort(_files, new Comparator<AudioFile>() {
			public int compare(AudioFile lhs, AudioFile rhs) {
				// The names start with zero-padded timestamps, so comparing the strings orders
				// them by time, and the minus sign puts the newest first.
				return -(lhs.getFileName().compareTo(rhs.getFileName()));
			}
		});
	}
	
	public int getFileCount() {
		return _files.size();
	}
	
	public AudioFile get(int index) {
		return _files.get(index);
	}
	
	/**
	 * Linear search by exact path string; returns null when no entry matches.
	 */
	public AudioFile get(String filePath) {
		AudioFile file;
		for (Iterator<AudioFile> i = _files.iterator(); i.hasNext();) {
			file = i.next();
			if(file.getFullPath().equals(filePath))
				return file;
		}
		return null;
	}
	
	
	/**
	 * Only builds the path and adds the entry to the list; no file is written here, and no check
	 * is made for an existing file with the same name.
	 */
	public AudioFile createNewAudioFile() {
		RecordingProfile selectedRecordProfile = _settings.getRecordProfile();
		// The extension comes from the selected profile's encoding format, so it matches the
		// recorder that profile creates.
		String ext = RecordingProfile.getEncodingFileExtension(selectedRecordProfile.getEncodingFormat());
		
		// Generiere Dateipfad
		Calendar c = Calendar.getInstance();
		String year = String.format("%04d", c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so January is written as "00"; AudioFile.getDate reads it
		// back the same way.
		String month = String.format("%02d", c.get(Calendar.MONTH));
		String day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
		String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
		String minute = String.format("%02d", c.get(Calendar.MINUTE));
		String second = String.format("%02d", c.get(Calendar.SECOND));
		String fileName = year + "-" + month + "-" + day + " " + hour + "-" + minute + "-" + second + "." + ext;
		
		// Erstelle Datei
		AudioFile file = new AudioFile(Path.combine(getBasePath(), fileName));
		_files.add(file);
		sortList();
		return file;
	}
	
	/**
	 * The metadata file goes first, then the audio file; each outcome is only logged, and the
	 * entry is removed from the list even if a delete fails.
	 */
	public void deleteAudioFile(AudioFile file) {
		String metaPath = file.getMetaFileFullPath();
		String filePath = file.getFullPath();
		
		Log.i("VoiceRecorder", "Deleting "+metaPath);
		if(new File(metaPath).delete())
			Log.i("VoiceRecorder", "success");
		else
			Log.i("VoiceRecorder", "failed");
		
		Log.i("VoiceRecorder", "Deleting "+filePath);
		if(new File(filePath).delete())
			Log.i("VoiceRecorder", "success");
		else
			Log.i("VoiceRecorder", "failed");
		
		_files.remove(file);
	}
	
	/**
	 * Always removes the head entry, because deleteAudioFile takes the file out of the list
	 * whatever the disk result, so the loop ends.
	 */
	public void deleteAllFiles() {
		while(_files.size() > 0) {
			deleteAudioFile(_files.get(0));
		}
	}
	
	private static String _basePath;
	public static String getBasePath() {
		
		// Wenn der Pfad bereits ermittelt wurde, diesen verwenden
		if(_basePath != null)
			return _basePath;
		
		// Liste zu prüfender Pfade erstellen
		List<String> preferedPathList = new ArrayList<String>();
		
		// Der erste Pfad soll auf externen Sp, da hinterher leichter ranzukommen
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			preferedPathList.add(
						Path.combine (
							Environment.getExternalStorageDirectory().getAbsolutePath(), 
							"Voice Recorder"
						));
		
		// Als Fallback kommt der interne Speicher in Frage
		preferedPathList.add(
					Path.combine (
						App.get().getFilesDir().getAbsolutePath(), 
						"Recordings"
					));
		
		// Candidates are tried in order: each is created if missing and kept only if a probe file
		// can be written and deleted; the first one that passes is cached.
		for (String path : preferedPathList) {
			File file = new File(path);
			if(!file.exists()) file.mkdirs();
			
			if(isWriteable(file)) {
				_basePath = path;
				return _basePath;
			}
		}
		
		// Wenn es hier ankommt, konnte kein gültiger Pfad gefunden werden
		throw new RuntimeException("Es konnte ein BasePath ermittelt werden");
		
    }

	/**
	 * Writability is proven by creating and deleting testfile.dat; both steps must succeed.
	 */
	private static boolean isWriteable(File path) {
        boolean result = false;

		String testFilePath = Path.combine(path.getAbsolutePath(), "testfile.dat");
        File testFile = new File(testFilePath);

		// Prüfen ob eine Datei erzeugt werden kann
        try {
            result = testFile.createNewFile();
        } catch (IOException e) {
            result = false;
        }
		
		// Prüfen ob die Datei wieder gelöscht werden kann
        result = testFile.delete() && result;

        // Ergebnis der Prüfung zurückgeben
        return result;
    }

	/**
	 * Returns true whenever the storage state is MEDIA_MOUNTED; nothing else changes the result.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (Environment.getExternalStorageDirectory().canWrite()) { }
			mExternalStorageAvailable = true;

		} 
		return mExternalStorageAvailable;
	}

	/**
	 * Returns a new array of the current entries in list order; adding or removing entries later
	 * does not change it.
	 */
	public AudioFile[] getAsArray() {
		return _files.toArray(new AudioFile[_files.size()]);
	}
}
