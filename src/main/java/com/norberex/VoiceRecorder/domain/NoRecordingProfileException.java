/*
 * Unchecked error thrown by Settings when not even a fallback recording profile is available.
 */
package com.norberex.VoiceRecorder.domain;

public class NoRecordingProfileException extends RuntimeException {
	public NoRecordingProfileException() {
		super("Es konnte kein Recording Profile ermittelt werden.");
	}
}
