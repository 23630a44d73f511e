package com.norberex.VoiceRecorder.domain.events;

/**
 * Wird geworfen wenn die Daten im AudioFileRepository geändert wurden. Im Einzelnen
 * gehören hierzu:<br> - Eine neue Aufnahme wurde erstellt <br> - Eine AudioDatei wurde umbenannt
 * oder gelöscht
 */
public class AudioFilesUpdatedEvent {}
