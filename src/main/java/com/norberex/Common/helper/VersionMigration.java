/*
 * Runs registered upgrade steps when the app's version code has grown since the last start. The
 * constructor reads the version stored at the previous start, records the install version once,
 * and overwrites the stored last-start version with the current one, so only the first instance
 * created after an update sees the older value. Migrators must be added before execute, which
 * walks each version step in order.
 */
package com.norberex.Common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.norberex.Common.reporting.Report;

import java.util.ArrayList;

public class VersionMigration {

    private final Context _context;
    private final ArrayList<IMigrator> _migratorList;
    private int _lastStartVersion;

    public VersionMigration(Context context) {
        _migratorList = new ArrayList<IMigrator>();
        _context = context;
        initVersionNumbers();
    }

    private void initVersionNumbers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);


        _lastStartVersion = prefs.getInt("versionLastStart", -1);

        int currentVersion = getCurrentVersionCode(_context);
        if (!prefs.contains("versionInstall")) {
            // no install version stored yet -> remember the current one as the install version
            prefs.edit().putInt("versionInstall", currentVersion).commit();
        }

        prefs.edit().putInt("versionLastStart", currentVersion).commit();
    }

    public void addMigrator(IMigrator migrator) {
        _migratorList.add(migrator);
    }

    public void execute() {
        // -1 means no previous start was recorded, so a fresh install runs nothing.
        if (_lastStartVersion == -1)
            return;     // app was installed new -> nothing to migrate

        int curVersion = getCurrentVersionCode(_context);

        // With last start 3 and current 5, migrators targeting 4 run first, then those targeting
        // 5, each in registration order; an unchanged or lower version runs nothing.
        for (int curStep = _lastStartVersion; curStep < curVersion; ++curStep) {
            for (IMigrator migrator : _migratorList) {
                if (migrator.getVersionToMigrateTo() == curStep + 1) {
                    Report.logInfo("Migriere auf Version: " + (curStep + 1));
                    migrator.execute();
                }
            }
        }
    }

    public static int getCurrentVersionCode(Context context) {

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Report.exception(e);
        }

        return pInfo.versionCode;
    }
}
