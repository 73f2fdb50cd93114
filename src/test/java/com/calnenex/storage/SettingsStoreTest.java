/*
 * Robolectric tests of the settings store and the ECG record database, run on the test application
 * context. The first test writes through two separate SettingsStore instances and reads through a
 * third, so it only passes if the values reach shared preferences. It then clears the store and
 * checks three fields. The second test opens the database through DatabaseHelper and checks
 * ecgRecord's columns and row ids.
 */
package com.calnenex.storage;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.com.ecg.PowerFilter;

/** The ECG SDK's settings store and its record database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreSavedReadBackByALaterStoreAndCleared() {
        new SettingsStore(app).saveSettings("2", "13800000000", "PC-80B", "ihealthkeeper", "t0k", "http://ca/cert",
                "cert.pem", "secret");
        new SettingsStore(app).setEcgPowerFilter(PowerFilter.NO);

        SettingsStore store = new SettingsStore(app);
        SettingsData s = store.getSettings();
        assertEquals(Arrays.asList("2", "13800000000", "PC-80B", "ihealthkeeper", "t0k", "http://ca/cert", "cert.pem",
                "secret"), Arrays.asList(s.userCount, s.user, s.device, s.origin, s.token, s.certificateUrl,
                s.certificateName, s.password));
        // Reads the preference file directly, so this assertion fixes both the file name and the
        // key. The default of -1 makes a missing entry fail, because NO's code is 0.
        assertEquals(PowerFilter.NO.code, app.getSharedPreferences("mhealth365-settings", Context.MODE_PRIVATE)
                .getInt(SettingsStore.ecgPowerFilterKey, -1));
        assertEquals(PowerFilter.NO, store.getEcgPowerFilter());

        store.clearSettings();
        s = store.getSettings();
        // After clearing, user, token and password must read back as empty strings, not null. The
        // other fields are not checked here.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(s.user, s.token, s.password));
    }

    @Test
    public void theDatabaseIsCreatedWithTheEcgRecordTable() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        List<String> columns = new ArrayList<String>();
        try (Cursor c = db.rawQuery("pragma table_info(ecgRecord)", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        }
        assertEquals(Arrays.asList("_id", "userId", "deviceId", "isFromServer", "createRecordTime", "duration", "size",
                "sendStatus", "sendTime", "sendRepaly", "averageHeartRate", "normalRange", "suspectedRisk",
                "uploadTime", "dataUrl", "dataFileStatus", "md5", "diagnoseId", "serverFileId", "fileUniqueId"),
                columns);
        ContentValues row = new ContentValues();
        row.put("userId", "100001");
        // The test expects ids 1 and 2, so the table must start empty. Inserting the same values
        // twice checks that userId allows duplicates and that the columns left unset accept the
        // insert without a value.
        assertEquals(1, db.insert("ecgRecord", null, row));
        assertEquals(2, db.insert("ecgRecord", null, row));
    }
}
