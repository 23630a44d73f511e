/*
 * One migration step, run by VersionMigration when stepping to the version code returned by
 * getVersionToMigrateTo.
 */
package com.norberex.Common.helper;

public interface IMigrator {
    int getVersionToMigrateTo();
    void execute();
}
