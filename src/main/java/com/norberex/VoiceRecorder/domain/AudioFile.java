/*
 * Wraps one recording on disk, identified by its full path, whose file name encodes the recording
 * time as "YYYY-MM-DD HH-MM-SS.ext". Name parts, date and display text are derived lazily and
 * cached. Title and duration live in a sibling XML file named "<name>.meta": loadMeta reads it at
 * most once per object, and every setter loads it, changes one field and rewrites the whole file.
 */
package com.norberex.VoiceRecorder.domain;

import com.norberex.Common.datatypes.Timespan;
import com.norberex.Common.reporting.Report;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AudioFile {
	private Calendar _date = null;
	private String _name;
	private String _nameWithoutExtension;
	private final String _fullPath;
	private String _displayName;
	private String _extension;
	private Timespan _duration = new Timespan(0L);
	private String _title = "";
	private boolean _metaIsLoaded;

	public AudioFile(String fullPath) {
		_fullPath = fullPath;
	}
	
	/**
	 * Parses the cached date from the name without extension, split into a date part and a time
	 * part at the space and then into their numbers at each "-"; a name that is not in this layout
	 * fails with an array or number exception.
	 */
	public Calendar getDate() {
		if (_date == null) {
			String[] firstSplit = getNameWithoutExtension().split(" ");
			String date = firstSplit[0];
			String time = firstSplit[1];		
			
			String[] dateValues = date.split("-");
			String[] timeValues = time.split("-");		
			
			_date = new GregorianCalendar();
			// The month is passed to Calendar unchanged, matching AudioFileRepository, which
			// writes Calendar's zero-based month into the name, so the round trip gives back the
			// same month.
			_date.set(Integer.parseInt(dateValues[0]), Integer.parseInt(dateValues[1]), Integer.parseInt(dateValues[2]), Integer.parseInt(timeValues[0]), Integer.parseInt(timeValues[1]), Integer.parseInt(timeValues[2]));
		}
		
		return _date;
	}
	
	public String getFileName() {
		if(_name == null)
			_name = new File(_fullPath).getName();
		return _name;
	}
	
	public String getNameWithoutExtension() {
		if(_nameWithoutExtension == null) {
			String name = getFileName();
			// lastIndexOf means only the last dot counts: "a.b.wav" gives "a.b", and a name with
			// no dot throws, because the index is -1.
			_nameWithoutExtension = name.substring(0, name.lastIndexOf("."));
		}
		return _nameWithoutExtension;
	}
	
	public String getExtension() {
		if(_extension == null) {
			String fileName = getFileName();
			// For "a.b.wav" this gives "wav"; a name without a dot gives the whole name, because
			// -1 + 1 is 0.
			_extension = fileName.substring(fileName.lastIndexOf(".")+1);
		}
		return _extension;
	}
	
	public String getFullPath() {
		return _fullPath;
	}
	
	/**
	 * The display name is built once as an optional trimmed title on its own line, then the medium
	 * date and time in the device locale; setTitle clears the cache so the next call rebuilds it.
	 */
	public String getDisplayName() {
		if(_displayName == null) {
			_displayName = "";
			if(getTitle() != null && !getTitle().trim().equals(""))
				_displayName += _title.trim() + "\n";
			_displayName += DateFormat.getDateInstance(DateFormat.MEDIUM).format(getDate().getTime());
			_displayName += " - ";
			_displayName += DateFormat.getTimeInstance(DateFormat.MEDIUM).format(getDate().getTime());
		}
		return _displayName;
	}

	public void setDuration(Timespan dur) {
		// The metadata is loaded first so that the untouched title is written back unchanged,
		// instead of the empty default.
		loadMeta();
		_duration = dur;
		saveMeta();
	}

	public Timespan getDuration() {
		loadMeta();
		return _duration;
	}

	public void setTitle(String title) {
		loadMeta();
		_title = title;
		_displayName = null;
		saveMeta();
	}

	public String getTitle() {
		loadMeta();
		return _title;
	}
	
	public String getMetaFileFullPath() {
		// For "/dir/a.wav" this gives "/dir//a.meta", so every recording has its own metadata file
		// beside it.
		return new File(getFullPath()).getParent() + "//" + getNameWithoutExtension() + ".meta";
	}
	
	/**
	 * If no .meta file exists, the flag stays false and the defaults (empty title, zero duration)
	 * remain, so the disk is checked again on the next call.
	 */
	private void loadMeta() {
		if(!_metaIsLoaded) {
			File file = new File(getMetaFileFullPath());
			if(file.exists()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Keine DOCTYPE-Deklarationen (externe Entitäten) zulassen
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// Parser unterstützt das Feature nicht
				}
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(file);
					Element root = document.getDocumentElement();
					
					// Reads only the first title and duration elements; a missing element or a
					// non-numeric duration throws and is reported by the catch below.
					_title = root.getElementsByTagName("title").item(0).getTextContent();
					_duration = new Timespan(Long.parseLong(root.getElementsByTagName("duration").item(0).getTextContent()));
				} catch (Exception e) {
					Report.exception(e);
				}
				
				// The flag is set even after a parse failure, so a broken file is not parsed
				// again; fields read before the failure keep their new values.
				_metaIsLoaded = true;
			}
		}
	}

	/**
	 * Builds a meta root with title and duration, the duration in milliseconds, and replaces the
	 * whole file; errors are reported and never thrown to the caller.
	 */
	private void saveMeta() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document;
		try {
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			Report.exception(e);
			return;
		}
		Element root = document.createElement("meta");
		
		Element elmTitle = document.createElement("title");
		elmTitle.setTextContent(_title);
		root.appendChild(elmTitle);
		
		Element elmDuration = document.createElement("duration");
		elmDuration.setTextContent(String.valueOf(_duration.getMilliseconds()));
		root.appendChild(elmDuration);
		
		document.appendChild(root);
		
		// try-with-resources closes the stream after the transform, even when the transform
		// throws.
		try (PrintStream ps = new PrintStream(getMetaFileFullPath())) {
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(ps);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);
		} catch (Exception e) {
			Report.exception(e);
		}
	}
}
