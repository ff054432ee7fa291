/*
 * Wraps one SQLite database, opened through SQLiteAssetHelper under a fixed file name and version,
 * behind typed methods for PNR records, notifications, locale settings and their text keys, master
 * trains and stations, train schedules, reminders, preferences and an application-settings table.
 * The constructor opens a single writable handle into myDataBase, and every data method compiles a
 * statement or runs a query on that shared handle, so close() ends the helper's usable life. PNR
 * records, notifications, train schedules and reminders are stored as the JSON from the entity's
 * toJson(), with a few fields copied into columns for lookups and filters, and Json.deSerialize
 * turns that JSON back into objects. Booleans are written as the strings "1" and "0" and read back
 * by comparing getInt with 1. Lookups return null, false or an empty list when nothing matches,
 * and single-row lookups keep the last row the cursor yields.
 */
package com.renlatro.trainreporter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.DatabaseApplicationSetting;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.MasterStation;
import com.renlatro.trainreporter.entities.MasterTrain;
import com.renlatro.trainreporter.entities.Notification;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.entities.ResourceKey;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteAssetHelper opens a prepackaged database of DATABASE_NAME shipped with the app rather than
 * building tables itself; nothing in this class creates a schema, so every table and column named
 * below must already exist in that bundled file.
 */
public class DataBaseHelper extends SQLiteAssetHelper {

    public static final String TABLE_LOCALE_SETTING = "Locale_Setting";
    public static final String TABLE_LOCALE_KEYS = "Locale_Keys";
    public static final String TABLE_MASTER_TRAIN = "Master_Train";
    public static final String TABLE_MASTER_STATION = "Master_Station";
    public static final String TABLE_PREFERENCES = "Preferences";
    public static final String TABLE_PNRDETAIL = "PNRDetail";
    public static final String TABLE_NOTIFICATION = "Notification";
    public static final String TABLE_TRAINSCHEDULE = "TrainSchedule";
    private static final String TABLE_REMINDER = "Reminder";
    /**
     * DATABASE_NAME is the file in the app's databases directory, and copyDatabaseToSD spells out
     * the same name by hand, so both must change together. DATABASE_VERSION is handed to
     * SQLiteAssetHelper, which compares it with the version stored in the file when the database
     * opens.
     */
    private static final String DATABASE_NAME = "trainreporter-v2.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Statement templates with positional ? markers. Each method binds values by position in the
     * order of the column list written in the SQL, so reordering columns here means renumbering
     * the matching bindString calls.
     */
    private static final String INSERT_PNRDETAIL = "insert into " + TABLE_PNRDETAIL + " (Number," +
            "Status,IsChartPrepared,IsSmsSynced) values (?,?,?,?)";
    private static final String UPDATE_PNRDETAIL = "update " + TABLE_PNRDETAIL + " SET Status=?," +
            "IsChartPrepared=?,IsSmsSynced=? WHERE Number=?";
    private static final String DELETE_PNRDETAIL = "DELETE FROM " + TABLE_PNRDETAIL + " WHERE " +
            "Number" + "=?";
    private static final String UPDATE_NOTIFICATION = "update " + TABLE_NOTIFICATION + " SET " +
            "IsConsumed=1 where Id=?";
    private static final String INSERT_NOTIFICATION = "insert into " + TABLE_NOTIFICATION + "" +
            " (Id,Data,IsConsumed)" + " values (?,?,?)";
    private static final String DELETE_NOTIFICATION = "DELETE FROM " + TABLE_NOTIFICATION +
            " WHERE " + "Id" + "=?";
    /**
     * This statement has no WHERE clause, so it clears IsSelected on every locale row;
     * updateAllLocaleSettings uses it before a single row is selected again.
     */
    private static final String LOCALE_SETTING_UPDATE_ALL = "UPDATE " + TABLE_LOCALE_SETTING + " " +
            "SET IsSelected = ?";
    /**
     * LOCALE_SETTING_UPDATE and LOCALE_SETTING_ADD name the same fields in different orders (the
     * fonts are third and fourth in the update but sixth and seventh in the insert), so their bind
     * indexes are not interchangeable.
     */
    private static final String LOCALE_SETTING_UPDATE = "UPDATE " + TABLE_LOCALE_SETTING + " SET " +
            "LanguageText " + "= ?, LanguageSymbol = ?, BoldFont = ?, NormalFont = ?, IsSelected = " +
            "?, IsDownloaded = ?, LocaleVersion = ?, DownloadedVersion=?, RetryUrl=? WHERE  Id = ?";
    private static final String LOCALE_SETTING_ADD = "insert into Locale_Setting (LanguageText," +
            "LanguageSymbol,IsSelected,IsDownloaded,LocaleVersion,BoldFont,NormalFont," +
            "DownloadedVersion,RetryUrl)" + " values (?,?,?,?,?,?,?,?,?)";
    private static final String LOCALE_SETTING_DELETE = "DELETE FROM " + TABLE_LOCALE_SETTING +
            " WHERE " + "LanguageSymbol" + "=?";
    private static final String SCHEDULE_PNR = "update " + TABLE_PNRDETAIL + " SET IsScheduled=? " +
            "WHERE Number=?";
    private static final String LOCALE_KEYS_DELETE = "DELETE FROM " + TABLE_LOCALE_KEYS + " WHERE " +
            "Language" + "=?";
    /**
     * Key, From and To are SQL keywords, so the statements wrap them in square brackets, which
     * SQLite accepts as identifier quotes; cursors still read these columns by their bare names.
     */
    private static final String LOCALE_KEYS_ADD = "insert into Locale_Keys ([Key],[LocaleText]," +
            "[Language]) values (?,?,?)";
    private static final String MASTER_TRAIN_ADD = "insert into Master_Train (Number,Name,[From]," +
            "[To]) values (?,?,?,?)";
    /**
     * Only ReminderData is bound on insert; the table supplies Id, and that Id is what the update,
     * delete and read methods use to find a reminder.
     */
    private static final String INSERT_REMINDER = "insert into " + TABLE_REMINDER + " (ReminderData) values (?)";
    private static final String UPDATE_REMINDER = "update " + TABLE_REMINDER + " SET ReminderData=? WHERE Id=?";
    private static final String DELETE_REMINDER = "DELETE FROM " + TABLE_REMINDER + " WHERE Id=?";
    private static final String INSERT_TRAINSCHEDULE = "insert into " + TABLE_TRAINSCHEDULE + " (Number,Name,[RunsFrom],Schedule, RunsOn, RunsTo) Values (?,?,?,?,?,?)";
    private static final String DELETE_TRAINSCHEDULE = "DELETE FROM " + TABLE_TRAINSCHEDULE + " WHERE Number=?";


    /**
     * No WHERE clause: one call writes every row of Preferences, and getPreferences reads back the
     * last row, so the table behaves as a single settings record.
     */
    private static final String UPDATE_PREFERENCES = "update " + TABLE_PREFERENCES + " SET " +
            "NotifyHours=?,IsNotificationEnabled=?,IsSendEmail=?,NotifyEmail=?,AlarmRingTone=?";
    /**
     * The one writable handle every data method uses. getDb sets it from the constructor and
     * close() sets it to null, after which any data method call on this helper throws a
     * NullPointerException.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Kept to find the app's data directory in deleteOldDb and copyDatabaseToSD.
     */
    private Context context;


    /**
     * Opens the database straight away, so the asset copy or version check runs on the calling
     * thread and myDataBase is ready before any other method is called.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        getDb();
    }

    /**
     * Closes and clears this class's own handle first, then lets SQLiteAssetHelper close its
     * cached database. Being synchronized, like getDb, it cannot interleave with a reopen.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
        super.close();
    }

    /**
     * Opens the handle when none is held; if one is held but was closed elsewhere, it is dropped
     * and a fresh writable database is requested. When the held handle is open, nothing changes.
     */
    private synchronized void getDb() {
        if (myDataBase == null) myDataBase = this.getWritableDatabase();
        if (myDataBase != null && !myDataBase.isOpen()) {
            myDataBase.close();
            myDataBase = this.getWritableDatabase();
        }
    }

    private void checkDatabase() {
    }

    /**
     * Deletes the database file with the earlier name trainreporter.db from the app's databases
     * directory. A missing file is only logged, and any exception is logged instead of thrown, so
     * the caller gets no result either way.
     */
    public void deleteOldDb() {
        try {
            String pathToOldDb = context.getApplicationInfo().dataDir + "/databases/trainreporter" +
                    ".db";
            File oldDbFile = new File(pathToOldDb);

            if (oldDbFile.exists()) {
                oldDbFile.delete();
            } else {
                Helpers.logDebug("Old db not found");
            }

        } catch (Exception ex) {
            Helpers.logDebug(ex);
        }
    }

    /**
     * Copies the current database file byte for byte to the root of external storage under the
     * same file name, replacing an earlier copy there. Nothing happens when that storage is not
     * writable or the file does not exist, and errors are logged instead of thrown.
     */
    public void copyDatabaseToSD() {
        try {
            //only copy when external storage is writable
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {

                String pathToCurrentDb = context.getApplicationInfo().dataDir + "/databases/trainreporter" +
                        "-v2.db";
                File currentDB = new File(pathToCurrentDb);

                File backupDB = new File(sdCard, "trainreporter-v2.db");

                if (currentDB.exists()) {

                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // The message is logged before the copy, so it also appears when transferFrom
                    // then fails.
                    Helpers.logDebug("Copied file to " + backupDB.getAbsolutePath());
                    // transferFrom writes src.size() bytes into dst starting at position 0, giving
                    // a full copy of the file as it is at this moment.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception ex) {
            Helpers.logDebug(ex);
        }
    }

    /**
     * Adds a PNR row keyed by its number. The whole object goes into Status as JSON, while
     * IsChartPrepared and IsSmsSynced are also copied into their own columns as "1" or "0", which
     * getScheduledPNRs filters on and the readers copy back. IsScheduled is not written here; only
     * schedulePNR sets it.
     */
    public void insertPNRDetail(PNRStatusData value) {
        checkDatabase();

        // A new statement is compiled on each call; the same pattern repeats in every write method
        // below, so none of them keep statement state between calls.
        SQLiteStatement insertStatementLog = myDataBase.compileStatement(INSERT_PNRDETAIL);

        insertStatementLog.bindString(1, value.PNRNumber);
        insertStatementLog.bindString(2, value.toJson());
        insertStatementLog.bindString(3, value.IsChartPrepared ? "1" : "0");
        insertStatementLog.bindString(4, value.IsSmsSynced ? "1" : "0");
        insertStatementLog.execute();


    }

    /**
     * Rewrites the JSON and both flag columns of the row whose Number equals value.PNRNumber. With
     * no such row the update changes nothing and raises no error, and IsScheduled keeps whatever
     * schedulePNR last stored.
     */
    public void updatePNRDetail(PNRStatusData value) {
        checkDatabase();

        SQLiteStatement updateStatementLog = myDataBase.compileStatement(UPDATE_PNRDETAIL);

        updateStatementLog.bindString(1, value.toJson());

        updateStatementLog.bindString(2, value.IsChartPrepared ? "1" : "0");
        updateStatementLog.bindString(3, value.IsSmsSynced ? "1" : "0");
        updateStatementLog.bindString(4,value.PNRNumber);
        updateStatementLog.execute();

    }

    /**
     * Removes every PNR row with this number; the overload below does the same using
     * status.PNRNumber.
     */
    public void deletePNRDetail(String number) {
        checkDatabase();

        SQLiteStatement deleteStatementLog = myDataBase.compileStatement(DELETE_PNRDETAIL);

        deleteStatementLog.bindString(1, number);

        deleteStatementLog.execute();

    }
    public void deletePNRDetail(PNRStatusData status) {
        checkDatabase();

        SQLiteStatement deleteStatementLog = myDataBase.compileStatement(DELETE_PNRDETAIL);

        deleteStatementLog.bindString(1, status.PNRNumber);
        deleteStatementLog.execute();

    }

    /**
     * Stores the notification under its own Id with the IsConsumed column set to "0", whatever the
     * object's IsConsumed field holds, so it appears in getNotification() and getAllNotifications
     * until updateNotification marks it.
     */
    public void insertNotification(Notification notification) {
        checkDatabase();

        SQLiteStatement insertStatementNotification = myDataBase.compileStatement
                (INSERT_NOTIFICATION);


        insertStatementNotification.bindString(1, Integer.toString(notification.Id));
        insertStatementNotification.bindString(2, notification.toJson());
        insertStatementNotification.bindString(3, "0");

        insertStatementNotification.execute();
    }

    /**
     * Only the Id is used: the row's IsConsumed column becomes 1 while its Data JSON stays as
     * inserted, which moves the notification from the unconsumed queries into
     * getAllNotificationsToDelete.
     */
    public void updateNotification(Notification notification) {
        checkDatabase();

        SQLiteStatement updateStatementNotification = myDataBase.compileStatement
                (UPDATE_NOTIFICATION);


        updateStatementNotification.bindString(1, Integer.toString(notification.Id));

        updateStatementNotification.execute();
    }

    /**
     * Deletes the notification row with this Id, whether or not it has been consumed.
     */
    public void deleteNotification(Notification notification) {
        checkDatabase();

        SQLiteStatement deleteStatementLogNotification = myDataBase.compileStatement
                (DELETE_NOTIFICATION);
        deleteStatementLogNotification.bindString(1, Integer.toString(notification.Id));
        deleteStatementLogNotification.execute();
    }

    /**
     * Adds a locale row. Id is not bound, so the table supplies it; updateLocaleSetting matches on
     * Id, so the object has to be read back with getLocaleSetting before it can be updated.
     * bindString rejects null, so Text, Language, both fonts and RetryUrl must be non-null.
     */
    public void insertLocaleSetting(LocaleSetting setting) {
        checkDatabase();
        SQLiteStatement insertStatementLocaleSetting = myDataBase.compileStatement
                (LOCALE_SETTING_ADD);


        insertStatementLocaleSetting.bindString(1, setting.Text);
        insertStatementLocaleSetting.bindString(2, setting.Language);
        insertStatementLocaleSetting.bindString(3, (setting.IsSelected) ? "1" : "0");
        insertStatementLocaleSetting.bindString(4, (setting.IsDownloaded) ? "1" : "0");
        // The int versions are turned into text, e.g. a Version of 3 is bound as "3"; the readers
        // get them back with getInt.
        insertStatementLocaleSetting.bindString(5, "" + setting.Version);
        insertStatementLocaleSetting.bindString(6, setting.BoldFont);
        insertStatementLocaleSetting.bindString(7, setting.NormalFont);
        insertStatementLocaleSetting.bindString(8, "" + setting.DownloadedVersion);
        insertStatementLocaleSetting.bindString(9, setting.RetryUrl);

        insertStatementLocaleSetting.execute();


    }

    /**
     * Sets IsSelected to 0 on all locale rows. Calling this and then updateLocaleSetting with
     * IsSelected true leaves exactly that one row selected.
     */
    public void updateAllLocaleSettings() {
        checkDatabase();

        SQLiteStatement updateStatementLocaleSetting = myDataBase.compileStatement
                (LOCALE_SETTING_UPDATE_ALL);
        updateStatementLocaleSetting.bindString(1, "0");
        updateStatementLocaleSetting.execute();

    }

    /**
     * Overwrites every column of the row whose Id equals setting.Id, so the object should come
     * from getLocaleSetting or getAllLocaleSettings. An Id with no row updates nothing, and as
     * with the insert, none of the string fields may be null.
     */
    public void updateLocaleSetting(LocaleSetting setting) {
        checkDatabase();
        SQLiteStatement updateStatementLocaleSetting = myDataBase.compileStatement
                (LOCALE_SETTING_UPDATE);

        updateStatementLocaleSetting.bindString(1, setting.Text);
        updateStatementLocaleSetting.bindString(2, setting.Language);
        updateStatementLocaleSetting.bindString(3, setting.BoldFont);
        updateStatementLocaleSetting.bindString(4, setting.NormalFont);
        updateStatementLocaleSetting.bindString(5,  (setting.IsSelected)? "1" : "0");
        updateStatementLocaleSetting.bindString(6,  (setting.IsDownloaded)? "1" : "0");
        updateStatementLocaleSetting.bindString(7, setting.Version + "");
        updateStatementLocaleSetting.bindString(8, setting.DownloadedVersion + "");
        updateStatementLocaleSetting.bindString(9, setting.RetryUrl);
        // Id is the last marker because it sits in the WHERE clause after the nine SET columns.
        updateStatementLocaleSetting.bindString(10, Integer.toString(setting.Id));


        Helpers.logDebug(setting);

        Helpers.logDebug(updateStatementLocaleSetting.toString());
        updateStatementLocaleSetting.execute();
    }

    /**
     * Removes all text keys stored for one language. bulkInsertLocaleKeys adds rows without
     * looking for existing ones, so reloading a language's keys means calling this first.
     */
    public void deleteLocaleKeys(String language) {
        checkDatabase();
        SQLiteStatement deleteStatementLocaleKeys = myDataBase.compileStatement(LOCALE_KEYS_DELETE);
        deleteStatementLocaleKeys.bindString(1, language);
        deleteStatementLocaleKeys.execute();

    }

    /**
     * Inserts every key for one language in a single transaction, reusing one compiled statement
     * and rebinding its three values for each key. An empty list commits nothing, and an exception
     * from any insert rolls all of them back.
     */
    public void bulkInsertLocaleKeys(List<ResourceKey> keys, String language) {
        checkDatabase();

        SQLiteStatement insertStatementLocaleKeys = myDataBase.compileStatement(LOCALE_KEYS_ADD);
        myDataBase.beginTransaction();
        try {
            for (ResourceKey key : keys) {
                insertStatementLocaleKeys.bindString(1, key.name);
                insertStatementLocaleKeys.bindString(2, key.text);
                insertStatementLocaleKeys.bindString(3, language);
                insertStatementLocaleKeys.execute();
            }
            // setTransactionSuccessful must come before endTransaction; otherwise endTransaction
            // rolls every insert back, as it does when an insert throws.
            myDataBase.setTransactionSuccessful();
        } finally {
            myDataBase.endTransaction();
        }
    }

    /**
     * Returns the name and text of every key for the language in cursor order, or an empty list.
     * String.valueOf turns a null language into the text "null", which is then searched for
     * literally.
     */
    public ArrayList<ResourceKey> getAllResourceKeys(String language) {
        checkDatabase();

        ArrayList<ResourceKey> keys = new ArrayList<>();

        Cursor cursor =
                myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCALE_KEYS + " WHERE Language=?",
                        new String[]{String.valueOf(language)});

        if (cursor.moveToFirst()) {
            do {
                ResourceKey key = new ResourceKey();
                key.name = cursor.getString(cursor.getColumnIndex("Key"));
                key.text = cursor.getString(cursor.getColumnIndex("LocaleText"));
                keys.add(key);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return keys;


    }

    /**
     * Looks up one key in one language. If several rows match, the loop keeps the last one; null
     * means no row matched.
     */
    public ResourceKey getResourceKeyValue(String language, String key) {
        checkDatabase();

        ResourceKey resourceKey = null;

        Cursor cursor =
                myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCALE_KEYS + " WHERE [Key]=?" +
                                " and [Language]=?",
                        new String[]{String.valueOf(key), String.valueOf(language)});

        if (cursor.moveToFirst()) {
            do {
                resourceKey = new ResourceKey();
                resourceKey.name = cursor.getString(cursor.getColumnIndex("Key"));
                resourceKey.text = cursor.getString(cursor.getColumnIndex("LocaleText"));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return resourceKey;
    }

    /**
     * Removes the Locale_Setting row for this symbol only; the language's rows in Locale_Keys stay
     * until deleteLocaleKeys is called for them.
     */
    public void deleteLocaleSetting(String symbol) {
        checkDatabase();

        SQLiteStatement deleteStatementLocaleSetting = myDataBase.compileStatement
                (LOCALE_SETTING_DELETE);

        deleteStatementLocaleSetting.bindString(1, symbol);
        deleteStatementLocaleSetting.execute();


    }

    /**
     * Builds a LocaleSetting from the row whose LanguageSymbol matches, turning the IsSelected and
     * IsDownloaded columns back into booleans by comparing with 1. Returns null when no row
     * matches and the last row when several do.
     */
    public LocaleSetting getLocaleSetting(String symbol) {
        checkDatabase();
        LocaleSetting localeSettings = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCALE_SETTING + " WHERE " +
                "LanguageSymbol" + "=?", new String[]{String.valueOf(symbol)});
        if (cursor.moveToFirst()) {
            do {
                localeSettings = new LocaleSetting();
                localeSettings.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                localeSettings.Language = cursor.getString(cursor.getColumnIndex
                        ("LanguageSymbol"));
                localeSettings.BoldFont = cursor.getString(cursor.getColumnIndex("BoldFont"));
                localeSettings.NormalFont = cursor.getString(cursor.getColumnIndex("NormalFont"));
                localeSettings.Version = cursor.getInt(cursor.getColumnIndex("LocaleVersion"));
                localeSettings.Text = cursor.getString(cursor.getColumnIndex("LanguageText"));
                localeSettings.RetryUrl = cursor.getString(cursor.getColumnIndex("RetryUrl"));
                localeSettings.IsSelected = cursor.getInt(cursor.getColumnIndex("IsSelected")) == 1;
                localeSettings.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IsDownloaded"))
                        == 1;
                localeSettings.DownloadedVersion = cursor.getInt(cursor.getColumnIndex
                        ("DownloadedVersion"));

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return localeSettings;

    }

    /**
     * Maps every locale row the same way getLocaleSetting maps one; a column added to the table
     * has to be read in both places. Returns an empty list when the table is empty.
     */
    public ArrayList<LocaleSetting> getAllLocaleSettings() {
        checkDatabase();
        ArrayList<LocaleSetting> localeSettingsList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCALE_SETTING, null);


        if (cursor.moveToFirst()) {
            do {
                LocaleSetting localeSettings = new LocaleSetting();
                localeSettings.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                localeSettings.Language = cursor.getString(cursor.getColumnIndex
                        ("LanguageSymbol"));
                localeSettings.BoldFont = cursor.getString(cursor.getColumnIndex("BoldFont"));
                localeSettings.NormalFont = cursor.getString(cursor.getColumnIndex("NormalFont"));
                localeSettings.RetryUrl = cursor.getString(cursor.getColumnIndex("RetryUrl"));
                localeSettings.Version = cursor.getInt(cursor.getColumnIndex("LocaleVersion"));
                localeSettings.Text = cursor.getString(cursor.getColumnIndex("LanguageText"));
                localeSettings.IsSelected = cursor.getInt(cursor.getColumnIndex("IsSelected")) == 1;
                localeSettings.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IsDownloaded"))
                        == 1;
                localeSettings.DownloadedVersion = cursor.getInt(cursor.getColumnIndex
                        ("DownloadedVersion"));

                localeSettingsList.add(localeSettings);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return localeSettingsList;
    }

    /**
     * Returns one unconsumed notification or null. LIMIT 1 without ORDER BY leaves SQLite free to
     * choose which unconsumed row comes back. IsConsumed is then set to false to match the column,
     * instead of keeping the value saved in the JSON.
     */
    public Notification getNotification() {
        checkDatabase();

        Notification notification = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " +
                "IsConsumed" + "=0" + " LIMIT 1", null);

        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("Data"));
                try {
                    // A ClassNotFoundException from Json.deSerialize is printed, and the method
                    // returns null just as when no row exists.
                    notification = Json.deSerialize(data, Notification.class);
                    notification.IsConsumed = false;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return notification;


    }

    /**
     * id is an int, so concatenating it into the SQL can only add digits and a minus sign. Unlike
     * the overload above, IsConsumed here comes from the JSON as stored at insert time, not from
     * the column.
     */
    public Notification getNotification(int id) {
        checkDatabase();

        Notification notification = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " WHERE Id=" +
                Integer.toString(id), null);

        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("Data"));
                try {
                    notification = Json.deSerialize(data, Notification.class);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return notification;


    }

    /**
     * All notifications whose IsConsumed column is 0. A row whose JSON fails with
     * ClassNotFoundException is skipped, so the list can hold fewer items than there are rows.
     */
    public ArrayList<Notification> getAllNotifications() {
        checkDatabase();
        ArrayList<Notification> notifications = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " +
                "IsConsumed" + "=0", null);
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("Data"));
                try {
                    Notification notification = Json.deSerialize(data, Notification
                            .class);
                    notifications.add(notification);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return notifications;
    }

    /**
     * The notifications updateNotification has marked, ready to be passed to deleteNotification.
     * The IsConsumed field of these objects comes from their stored JSON, not from the column used
     * to select them.
     */
    public ArrayList<Notification> getAllNotificationsToDelete() {
        checkDatabase();
        ArrayList<Notification> notifications = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " +
                "IsConsumed" + "=1", null);
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("Data"));
                try {
                    Notification notification = Json.deSerialize(data, Notification
                            .class);
                    notifications.add(notification);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return notifications;
    }

    /**
     * Rebuilds the PNR from the Status JSON of the matching row, or returns null if none matches.
     */
    public PNRStatusData getPNRDetail(String number) {
        checkDatabase();

        PNRStatusData data = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_PNRDETAIL + " WHERE Number=?",
                new String[]{String.valueOf(number)});

        if (cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex("Status"));
                try {
                    data = Json.deSerialize(json, PNRStatusData.class);
                    // IsSmsSynced is taken from the column, so the column wins if it and the JSON
                    // disagree; IsChartPrepared keeps the value in the JSON.
                    data.IsSmsSynced = cursor.getInt(cursor.getColumnIndex("IsSmsSynced")) == 1;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return data;
    }

    /**
     * Accepts null or an already closed cursor and does nothing in those cases.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) cursor.close();
    }

    /**
     * Reads every PNR row, with IsSmsSynced taken from the column as in getPNRDetail; rows whose
     * JSON fails to deserialize are left out.
     */
    public ArrayList<PNRStatusData> getAllPNRDetail() {
        checkDatabase();
        ArrayList<PNRStatusData> dataList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_PNRDETAIL, null);
        if (cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex("Status"));
                try {

                    PNRStatusData data = Json.deSerialize(json, PNRStatusData.class);
                    data.IsSmsSynced = cursor.getInt(cursor.getColumnIndex("IsSmsSynced")) == 1;
                    dataList.add(data);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return dataList;
    }

    /**
     * Numbers of PNRs that schedulePNR marked with 1 and whose IsChartPrepared column is 0, that
     * is, whose last insert or update had IsChartPrepared false. Once updatePNRDetail stores a
     * prepared chart, the number drops out of this list without any call to unschedule it.
     */
    public ArrayList<String> getScheduledPNRs() {
        checkDatabase();
        ArrayList<String> pnrNumbers = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT Number FROM " + TABLE_PNRDETAIL + " where " +
                "IsScheduled=1 AND IsChartPrepared=0", null);
        if (cursor.moveToFirst()) {
            do {
                pnrNumbers.add(cursor.getString(cursor.getColumnIndex("Number")));

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return pnrNumbers;
    }

    /**
     * scheduled is stored as its decimal text, e.g. 1 becomes "1". Both readers test for exactly
     * 1, so 0 unschedules the PNR and any other value also reads as not scheduled. A number with
     * no row updates nothing.
     */
    public void schedulePNR(String pnrNumber, int scheduled) {
        checkDatabase();

        SQLiteStatement schedulePNRStatement = myDataBase.compileStatement(SCHEDULE_PNR);
        schedulePNRStatement.bindString(1, Integer.toString(scheduled));
        schedulePNRStatement.bindString(2, pnrNumber);
        schedulePNRStatement.execute();
    }

    /**
     * False when no row has this number or when the last matching row's IsScheduled is not 1.
     */
    public boolean isPNRScheduled(String pnrNumber) {
        checkDatabase();
        boolean scheduled = false;

        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_PNRDETAIL + " where Number=?",
                new String[]{String.valueOf(pnrNumber)});
        if (cursor.moveToFirst()) {
            do {
                scheduled = cursor.getInt(cursor.getColumnIndex("IsScheduled")) == 1;
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return scheduled;
    }

    /**
     * Writes all five preference columns on every row of Preferences. The email must be non-null
     * because bindString rejects null, while a null ringtone Uri is stored as an empty string.
     */
    public void updatePreferences(Preferences preferences) {
        checkDatabase();

        SQLiteStatement preferencesStatement = myDataBase.compileStatement(UPDATE_PREFERENCES);
        preferencesStatement.bindString(1, Integer.toString(preferences.getNotifyHours()));
        // Booleans go in as "1" or "0", matching the comparison with 1 in getPreferences.
        preferencesStatement.bindString(2, (preferences.isEnableNotification()) ? "1" : "0");
        preferencesStatement.bindString(3, (preferences.isSendEmail()) ? "1" : "0");
        preferencesStatement.bindString(4, preferences.getEmailId());
        preferencesStatement.bindString(5, preferences.getAlarmRingTone() != null ? preferences
                .getAlarmRingTone().toString() : "");
        preferencesStatement.execute();
    }

    /**
     * Returns null when the table has no row, so callers must handle a missing preferences record.
     */
    public Preferences getPreferences() {
        checkDatabase();

        Preferences preferences = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_PREFERENCES, null);
        if (cursor.moveToFirst()) {
            do {
                preferences = new Preferences();
                preferences.setNotifyHours(cursor.getInt(cursor.getColumnIndex("NotifyHours")));
                preferences.setEnableNotification(cursor.getInt(cursor.getColumnIndex
                        ("IsNotificationEnabled")) == 1);
                preferences.setSendEmail(cursor.getInt(cursor.getColumnIndex("IsSendEmail")) == 1);
                preferences.setEmailId(cursor.getString(cursor.getColumnIndex("NotifyEmail")));
                String uri = cursor.getString(cursor.getColumnIndex("AlarmRingTone"));
                // An empty or null AlarmRingTone becomes a null Uri, which reverses how
                // updatePreferences stores a missing ringtone.
                preferences.setAlarmRingTone(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return preferences;
    }

    /**
     * Matches the filter anywhere in the train name or number and returns at most five rows from
     * offset 0 (LIMIT 0,5). For example, a filter of 129 becomes the pattern %129%. Any % or _
     * typed into the filter act as LIKE wildcards, and SQLite's LIKE ignores case for ASCII
     * letters.
     */
    public ArrayList<MasterTrain> getTrains(String filter) {
        checkDatabase();
        ArrayList<MasterTrain> trains = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_MASTER_TRAIN + " where name like ? " +
                "OR number like ? LIMIT 0,5";
        String pattern = "%" + filter + "%";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{pattern, pattern});
        if (cursor.moveToFirst()) {
            do {
                MasterTrain train = new MasterTrain();
                train.Number = cursor.getString(cursor.getColumnIndex("Number"));
                train.Name = cursor.getString(cursor.getColumnIndex("Name"));
                train.From = cursor.getString(cursor.getColumnIndex("From"));
                train.To = cursor.getString(cursor.getColumnIndex("To"));
                trains.add(train);

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return trains;
    }

    /**
     * Same transaction pattern as bulkInsertLocaleKeys: either every train in the list is
     * committed or, if one insert throws, none are. No field may be null, since bindString rejects
     * null.
     */
    public void bulkInsertMasterTrains(ArrayList<MasterTrain> trains) {
        checkDatabase();

        SQLiteStatement trainsInsert = myDataBase.compileStatement(MASTER_TRAIN_ADD);
        myDataBase.beginTransaction();
        try {
            for (MasterTrain masterTrain : trains) {
                trainsInsert.bindString(1, masterTrain.Number);
                trainsInsert.bindString(2, masterTrain.Name);
                trainsInsert.bindString(3, masterTrain.From);
                trainsInsert.bindString(4, masterTrain.To);
                trainsInsert.execute();
            }
            myDataBase.setTransactionSuccessful();
        } finally {
            myDataBase.endTransaction();
        }
    }

    /**
     * Splits the list on commas, trims each entry and removes one pair of matching outer quotes,
     * then binds each entry to its own ? in an IN list. For the input '12951', "12952" ,12953 the
     * arguments become 12951, 12952 and 12953 and the clause becomes IN (?,?,?). An empty string
     * still yields one placeholder bound to an empty string, trailing commas are dropped by split,
     * and a null list throws.
     */
    public ArrayList<MasterTrain> getTrainsFromNumber(String commaseparatedList) {
        checkDatabase();

        ArrayList<MasterTrain> trains = new ArrayList<>();
        String[] numbers = commaseparatedList.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = stripQuotes(numbers[i].trim());
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String query = "SELECT * FROM " + TABLE_MASTER_TRAIN + " WHERE Number in " +
                "(" + placeholders + ")";
        // Rows come back in the order SQLite yields them, not in the order of the input list, and
        // a number listed twice still matches its row only once.
        Cursor cursor = myDataBase.rawQuery(query, numbers);
        if (cursor.moveToFirst()) {

            do {
                MasterTrain train = new MasterTrain();
                train.Number = cursor.getString(cursor.getColumnIndex("Number"));
                train.Name = cursor.getString(cursor.getColumnIndex("Name"));
                train.From = cursor.getString(cursor.getColumnIndex("From"));
                train.To = cursor.getString(cursor.getColumnIndex("To"));
                trains.add(train);

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return trains;
    }

    /**
     * Removes one outer pair only when both ends hold the same quote character: 'x' gives x and ''
     * gives an empty string, while a value with mixed quote marks at its ends, or a lone quote, is
     * returned unchanged.
     */
    private static String stripQuotes(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '\'' && last == '\'') || (first == '"' && last == '"')) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * The lowercase name number still finds the Number column because SQLite column names ignore
     * case. Returns null for an unknown number and the last row if the number appears more than
     * once.
     */
    public MasterTrain getTrain(String trainNumber) {
        checkDatabase();

        MasterTrain train = null;
        String query = "SELECT * FROM " + TABLE_MASTER_TRAIN + " where number = ?";

        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(trainNumber)});
        if (cursor.moveToFirst()) {
            do {
                train = new MasterTrain();
                train.Number = cursor.getString(cursor.getColumnIndex("Number"));
                train.Name = cursor.getString(cursor.getColumnIndex("Name"));
                train.From = cursor.getString(cursor.getColumnIndex("From"));
                train.To = cursor.getString(cursor.getColumnIndex("To"));

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return train;
    }

    /**
     * Same search as getTrains, applied to station name or code, again with at most five rows.
     */
    public ArrayList<MasterStation> getStations(String filter) {
        checkDatabase();

        ArrayList<MasterStation> stations = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_MASTER_STATION + " where name like ? " +
                "OR code like ? LIMIT 0,5";
        String pattern = "%" + filter + "%";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{pattern, pattern});
        if (cursor.moveToFirst()) {
            do {
                MasterStation station = new MasterStation();
                station.Code = cursor.getString(cursor.getColumnIndex("Code"));
                station.Name = cursor.getString(cursor.getColumnIndex("Name"));

                stations.add(station);

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return stations;
    }

    /**
     * Exact match on the station code; null when the code is unknown.
     */
    public MasterStation getStation(String stationCode) {
        checkDatabase();

        MasterStation station = null;
        String query = "SELECT * FROM " + TABLE_MASTER_STATION + " where code = ?";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(stationCode)});
        if (cursor.moveToFirst()) {
            do {
                station = new MasterStation();
                station.Code = cursor.getString(cursor.getColumnIndex("Code"));
                station.Name = cursor.getString(cursor.getColumnIndex("Name"));


            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return station;
    }

    /**
     * Inserts only when getTrainSchedule returns null for schedule.TrainNo, so a second call for a
     * stored train leaves the existing schedule as it is; replacing one requires
     * deleteTrainSchedule first.
     */
    public void insertTrainSchedule(TrainSchedule schedule) {
        if (getTrainSchedule(schedule.TrainNo) == null) {
            checkDatabase();
            SQLiteStatement trainSchedulerStatement = myDataBase.compileStatement
                    (INSERT_TRAINSCHEDULE);
            trainSchedulerStatement.bindString(1, schedule.TrainNo);
            trainSchedulerStatement.bindString(2, schedule.TrainName);
            trainSchedulerStatement.bindString(3, schedule.RunsFromSource);

            // Schedule holds the whole object as JSON; the other columns copy single fields out so
            // getAllTrainSchedules can list trains without parsing it.
            trainSchedulerStatement.bindString(4, schedule.toJson());
            trainSchedulerStatement.bindString(5, schedule.RunsOn);
            trainSchedulerStatement.bindString(6, schedule.RunsTo);
            trainSchedulerStatement.execute();

        }

    }

    /**
     * Deletes every schedule row for this number; the overload below does the same using
     * trainSchedule.TrainNo.
     */
    public void deleteTrainSchedule(final String trainNumber) {
        checkDatabase();

        SQLiteStatement deleteStatementLog = myDataBase.compileStatement(DELETE_TRAINSCHEDULE);

        deleteStatementLog.bindString(1, trainNumber);

        deleteStatementLog.execute();

    }

    public void deleteTrainSchedule(TrainSchedule trainSchedule) {
        checkDatabase();

        SQLiteStatement deleteStatementLog = myDataBase.compileStatement(DELETE_TRAINSCHEDULE);

        deleteStatementLog.bindString(1, trainSchedule.TrainNo);

        deleteStatementLog.execute();

    }

    /**
     * Parses the Schedule JSON of the row for this number after logging the raw text. Returns null
     * when no row exists or when parsing raises ClassNotFoundException.
     */
    public TrainSchedule getTrainSchedule(String trainNumber) {
        checkDatabase();

        TrainSchedule trainSchedule = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_TRAINSCHEDULE + " WHERE Number" +
                "=?", new String[]{String.valueOf(trainNumber)});
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("Schedule"));

                try {
                    Helpers.logDebug("schedule" + data);
                    trainSchedule = Json.deSerialize(data, TrainSchedule.class);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return trainSchedule;

    }

    /**
     * Builds summary TrainSchedule objects from the copied columns only and never parses the
     * Schedule JSON, so fields held only in the JSON keep their default values in this list.
     */
    public ArrayList<TrainSchedule> getAllTrainSchedules() {
        checkDatabase();
        ArrayList<TrainSchedule> schedules = new ArrayList<>();

        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_TRAINSCHEDULE, null);
        if (cursor.moveToFirst()) {
            do {
                TrainSchedule schedule = new TrainSchedule();
                // Number is read as an integer and padded with zeros to five digits, so a stored
                // 1234 comes back as 01234 and 12951 stays 12951; longer numbers are printed in
                // full.
                schedule.TrainNo = String.format("%05d", cursor.getInt(cursor.getColumnIndex
                        ("Number")));
                schedule.TrainName = cursor.getString(cursor.getColumnIndex("Name"));
                schedule.RunsFromSource = cursor.getString(cursor.getColumnIndex("RunsFrom"));
                schedule.RunsOn = cursor.getString(cursor.getColumnIndex("RunsOn"));
                schedule.RunsTo = cursor.getString(cursor.getColumnIndex("RunsTo"));
                schedules.add(schedule);

            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return schedules;


    }

    /**
     * Stores the reminder as JSON only; the table supplies the Id, and getLastReminder returns the
     * row with the highest Id together with that Id.
     */
    public void insertReminder(Reminder value) {
        checkDatabase();

        SQLiteStatement insertStatementReminder = myDataBase.compileStatement(INSERT_REMINDER);
        insertStatementReminder.bindString(1, value.toJson());

        insertStatementReminder.execute();

    }

    /**
     * Replaces the JSON of the row whose Id is value.getId(); an Id with no row updates nothing.
     */
    public void updateReminder(Reminder value) {
        checkDatabase();

        SQLiteStatement updateStatementReminder = myDataBase.compileStatement(UPDATE_REMINDER);
        updateStatementReminder.bindString(1, value.toJson());
        updateStatementReminder.bindString(2, ""+value.getId());

        updateStatementReminder.execute();

    }

    /**
     * "" + id turns a null id into the text "null" instead of throwing.
     */
    public void deleteReminder(String id) {
        checkDatabase();

        SQLiteStatement deleteStatementReminder = myDataBase.compileStatement(DELETE_REMINDER);
        deleteStatementReminder.bindString(1, "" + id);
        deleteStatementReminder.execute();

    }

    /**
     * Deletes by reminder.getId(), so the object must carry the Id the table assigned, as the read
     * methods set it.
     */
    public void deleteReminder(Reminder reminder) {
        checkDatabase();

        SQLiteStatement deleteStatementReminder = myDataBase.compileStatement(DELETE_REMINDER);
        deleteStatementReminder.bindString(1, ""+reminder.getId());
        deleteStatementReminder.execute();

    }

    /**
     * Returns null when no row has this id. After parsing, the object's id is set from the
     * argument, overriding whatever id the JSON held; concatenating an int keeps the SQL to
     * digits.
     */
    public Reminder getReminder(int id) {
        checkDatabase();

        Reminder reminder = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_REMINDER + " WHERE Id=" + id,
                null);


        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("ReminderData"));
                try {
                    reminder = Json.deSerialize(data, Reminder.class);
                    reminder.setId(id);
                    Helpers.logDebug("Reminder" + reminder.toJson());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return reminder;


    }

    /**
     * Reads every reminder and sets each object's id from the row's ID column. Rows whose JSON
     * fails to deserialize are skipped.
     */
    public ArrayList<Reminder> getAllReminders() {
        checkDatabase();
        ArrayList<Reminder> reminders = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_REMINDER, null);


        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String data = cursor.getString(cursor.getColumnIndex("ReminderData"));
                try {
                    Reminder reminder = Json.deSerialize(data, Reminder.class);
                    reminder.setId(id);
                    Helpers.logDebug("Reminder" + reminder.toJson());
                    reminders.add(reminder);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return reminders;


    }

    /**
     * Stores getDataConcealer() as a UTF-8 byte blob in a new ApplicationSettings row; each call
     * adds a row, and this class has no update for the table.
     */
    public void insertDatabaseApplicationSettings(DatabaseApplicationSetting setting)
    {
        checkDatabase();

        SQLiteStatement databaseApplicationsSettingsInsert =myDataBase.compileStatement("insert into ApplicationSettings " +
                                                                                                "(DataConcealer) Values (?)");
        databaseApplicationsSettingsInsert.bindBlob(1,setting.getDataConcealer().getBytes(Charset.forName("UTF-8")));
        databaseApplicationsSettingsInsert.execute();
    }

    /**
     * Only tests whether ApplicationSettings has any row: the stored blob is never read, and each
     * row found replaces the result with a new object whose DataConcealer comes from
     * Helpers.getKey(). Returns null when the table is empty.
     */
    public DatabaseApplicationSetting getDatabaseApplicationSetting()
    {
        checkDatabase();
        DatabaseApplicationSetting databaseApplicationSettings=null;
        Cursor cursor =
                myDataBase.rawQuery("SELECT * FROM " + "ApplicationSettings",null);

        if (cursor.moveToFirst()) {
            do {
                databaseApplicationSettings = new DatabaseApplicationSetting();
                databaseApplicationSettings.setDataConcealer(Helpers.getKey());
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return databaseApplicationSettings;
    }


    /**
     * Single-row form of bulkInsertMasterTrains, using the same statement but no transaction; no
     * field may be null.
     */
    public void addTrain(MasterTrain train)
    {
        checkDatabase();

        SQLiteStatement trainsInsert = myDataBase.compileStatement(MASTER_TRAIN_ADD);

        trainsInsert.bindString(1, train.Number);
        trainsInsert.bindString(2, train.Name);
        trainsInsert.bindString(3, train.From);
        trainsInsert.bindString(4, train.To);
        trainsInsert.execute();
    }

    /**
     * Returns the reminder with the highest ID, with that ID set on the object, or null when the
     * table is empty.
     */
    public Reminder getLastReminder() {
        checkDatabase();

        Reminder reminder = null;
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_REMINDER + " ORDER BY ID DESC LIMIT 1;", null);


        if (cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String data = cursor.getString(cursor.getColumnIndex("ReminderData"));
                try {
                    reminder = Json.deSerialize(data, Reminder.class);
                    reminder.setId(id);
                    Helpers.logDebug("Reminder" + reminder.toJson());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);
        return reminder;

    }
}
