/*
 * Determines which recording profiles the device supports and answers queries about them: formats,
 * bitrates, sample rates, stereo and the preferred profile. Construction first loads the toString
 * keys of earlier supported profiles from the default shared preferences. It then checks WAV
 * candidates before AAC ones, each by membership in that cache or, with no cache, by probing a
 * real recorder. The result is written back as the new cache, and if no preferred profile is
 * found, detection runs once more without the cache.
 */
package com.norberex.VoiceRecorder.domain.recording.profileDetection;

import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.norberex.Common.helper.StringHelper;
import com.norberex.Common.reporting.Report;
import com.norberex.VoiceRecorder.App;
import com.norberex.VoiceRecorder.domain.recording.EncodingFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Kümmert sich um die Erkennung von Aufnahme Profilen. Diese Klasse kann dazu benutzt werden welche
 * Aufnahme Profile vom aktuellen Gerät unterstützt werden und welches Profil das beste
 */
public class RecordingProfileDetector {

    //region Private Felder
    // Enthält ein Array aller unterstützten Profile. Die Profile in diesem Array werden
    // von dieser Klasse nicht über den performanceintensiven Weg überprüft ob sie vom
    // aktuellen Gerät funktionieren oder nicht, sondern als getestete unterstützte
    // Profile angenommen
    private String[] _supportCache = null;

    /**
     * No method in this class reassigns it, so every candidate profile uses the default source.
     */
    private int _audioSource = MediaRecorder.AudioSource.DEFAULT;

    // Unterstützte Recording Profile die auf dem aktuellen Gerät zur Verfügung stehen
    private List<RecordingProfile> _supported = new ArrayList<>();
    //endregion

    //region Öffentlicher Konstruktor
    public RecordingProfileDetector() {
        loadCachedSupportedProfiles();
        // The cache must be loaded first; without one, every candidate is probed, which creates
        // and releases real recorders.
        checkSupport(false);
    }
    //endregion

    //region Private Methoden
    private void checkSupport(Boolean forceCompleteRecheck) {

        if (forceCompleteRecheck) {
            _supportCache = null;
        }

        // Order matters: checkAAC takes its sample rates from the WAV profiles already added. The
        // save at the end overwrites the stored cache with whatever this run found, even an empty
        // list.
        _supported.clear();
        checkWAV();
        checkAAC();
        saveSupportedProfilesCache();

    }

    private void loadCachedSupportedProfiles() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.get());
        if (pref.contains("supportedProfiles")) {

            // An empty stored string, as saved when nothing was supported, leaves the cache null,
            // so the next construction probes again. toString never produces "#", so splitting
            // restores the joined keys.
            if (pref.getString("supportedProfiles", null) != null && !pref.getString("supportedProfiles", "").equals("")) {
                _supportCache = pref.getString("supportedProfiles", null).split("#");
            } else {
                Report.logInfo("supportedProfiles extistiert aber hat keinen gültigen Wert. Erkennung wird erneut durchgeführt");
            }
        }
    }

    private void saveSupportedProfilesCache() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.get());

        ArrayList<String> supportedProfiles = new ArrayList<>();
        for (RecordingProfile profile : _supported) {
            supportedProfiles.add(profile.toString());
        }

        pref.edit().putString("supportedProfiles", StringHelper.join("#", supportedProfiles)).commit();
    }

    private void checkWAV() {

        // 12 candidates, each rate in stereo then mono with bitrate 0, since the WAV recorder
        // takes no bitrate; this order carries over into _supported.
        final int[] typicalSampleRates = {44100, 32000, 22050, 16000, 11025, 8000};

        for (int sample : typicalSampleRates) {
            addIfSupported(new RecordingProfile(_audioSource, EncodingFormat.WAV, sample, true, 0));

            addIfSupported(new RecordingProfile(_audioSource, EncodingFormat.WAV, sample, false, 0));
        }

    }

    private void checkAAC() {

        final int[] bitrates = {192000, 160000, 128000, 96000, 32000};
        // These are the distinct sample rates of the WAV profiles just accepted, so without WAV
        // support no AAC profile is tried. Three WAV rates give 3 × 5 × 2 = 30 AAC candidates.
        final int[] sampleRates = getSampleRates();

        for (int sample : sampleRates) {
            for (int bit : bitrates) {
                addIfSupported(new RecordingProfile(_audioSource, EncodingFormat.AAC, sample, true, bit));

                addIfSupported(new RecordingProfile(_audioSource, EncodingFormat.AAC, sample, false, bit));

            }
        }
    }

    private void addIfSupported(RecordingProfile profile) {

        // With a cache, support is decided purely by matching toString text, without touching
        // audio hardware.
        if (_supportCache != null) {
            if (StringHelper.isInList(profile.toString(), _supportCache)) {
                Report.logInfo("Support check erfolgreich (aus dem Cache): " + profile.toString());
                _supported.add(profile);
            } else {
                Report.logInfo("Support check fehlgeschlagen  (aus dem Cache): " + profile.toString());
            }

        } else {
            // Without a cache the profile builds a recorder and tries it; a null error means it
            // works.
            Throwable error = profile.getSupportCheckError();
            if (error == null) {
                Report.logInfo("Support check erfolgreich: " + profile.toString());
                _supported.add(profile);
            } else {
                Report.logError("Support check fehlgeschlagen: " + profile.toString(), error);
            }
        }
    }
    //endregion

    //region Eigenschaften

    public RecordingProfile[] getAllProfiles() {
        return _supported.toArray(new RecordingProfile[_supported.size()]);
    }

    public EncodingFormat[] getEncodingFormats() {

        ArrayList<EncodingFormat> list = new ArrayList<>();

        // Distinct formats in first-seen order, so WAV comes first whenever any WAV profile was
        // found; no profiles give an empty array.
        for (RecordingProfile profile : _supported) {
            boolean contains = false;
            for (EncodingFormat item : list) {
                if (item == profile.getEncodingFormat()) {
                    contains = true;
                }
            }

            if (!contains) {
                list.add(profile.getEncodingFormat());
            }
        }


        return list.toArray(new EncodingFormat[list.size()]);
    }

    public int[] getBitrates(EncodingFormat format) {

        // Nur tatsächlich unterstützte Bitraten für die übergebene Formatgruppe holen
        ArrayList<Integer> bitRates = new ArrayList<>();
        // WAV profiles always carry bitrate 0, so for WAV the result is [0] when any exist; AAC
        // bitrates keep first-seen order.
        for (RecordingProfile profile : _supported) {
            if (profile.getEncodingFormat() == format) {
                boolean contains = false;
                for (int item : bitRates) {
                    if (item == profile.getBitrate()) {
                        contains = true;
                    }
                }

                if (!contains) {
                    bitRates.add(profile.getBitrate());
                }
            }
        }

        // ArrayList in int Array umwandeln
        int[] list = new int[bitRates.size()];
        for (int i = 0; i < bitRates.size(); i++) {
            list[i] = bitRates.get(i);
        }

        return list;
    }

    public int[] getSampleRates() {

        ArrayList<Integer> sampleRates = new ArrayList<>();
        // Collects across all formats, but AAC rates are always a subset of the WAV rates, so the
        // order follows the descending WAV candidate list.
        for (RecordingProfile profile : _supported) {

            boolean contains = false;
            for (int item : sampleRates) {
                if (item == profile.getSampleRate()) {
                    contains = true;
                }
            }

            if (!contains) {
                sampleRates.add(profile.getSampleRate());
            }
        }

        // ArrayList in Array umwandeln
        int[] list = new int[sampleRates.size()];
        for (int i = 0; i < sampleRates.size(); i++) {
            list[i] = sampleRates.get(i);
        }

        return list;
    }

    public boolean hasStereoSupport() {
        boolean result = false;

        for (RecordingProfile profile : _supported) {
            if (profile.isStereo()){
                result = true;
                break;
            }
        }

        return result;
    }

    public RecordingProfile getBestProfile() {
        return getBestProfile(true);
    }

    public RecordingProfile getBestProfile(Boolean recheckIfNull) {

        // The first supported AAC profile wins. Given the candidate order, it has the highest
        // sample rate, then the highest bitrate, stereo before mono; WAV is only a fallback.
        for (RecordingProfile profile : _supported) {
            if (profile.getEncodingFormat() == EncodingFormat.AAC) {
                return profile;
            }
        }

        for (RecordingProfile profile : _supported) {
            if (profile.getEncodingFormat() == EncodingFormat.WAV) {
                return profile;
            }
        }

        // A miss triggers one full re-detection with the cache cleared. The recursive call passes
        // false so it cannot repeat, and returns null if still nothing is supported.
        if (recheckIfNull) {
            Report.logInfo("Es konnte kein Profil als bestes Profil gefunden werden. Erkennung wird erneut ausgeführt.");
            checkSupport(true);
            return getBestProfile(false);
        }
        return null;
    }
    //endregion

}
