-- Schema and first rows of the database shipped as assets/databases/trainreporter-v2.db
-- (SQLiteAssetHelper, version 2). The build makes the .db from this script with sqlite3.
PRAGMA user_version = 2;

CREATE TABLE PNRDetail (Number TEXT, Status TEXT, IsChartPrepared INTEGER, IsSmsSynced INTEGER, IsScheduled INTEGER DEFAULT 0);
CREATE TABLE Notification (Id INTEGER, Data TEXT, IsConsumed INTEGER DEFAULT 0);
CREATE TABLE Locale_Setting (Id INTEGER PRIMARY KEY AUTOINCREMENT, LanguageText TEXT, LanguageSymbol TEXT, IsSelected INTEGER, IsDownloaded INTEGER, LocaleVersion INTEGER, BoldFont TEXT, NormalFont TEXT, DownloadedVersion INTEGER, RetryUrl TEXT);
CREATE TABLE Locale_Keys ([Key] TEXT, LocaleText TEXT, Language TEXT);
CREATE TABLE Master_Train (Number TEXT, Name TEXT, [From] TEXT, [To] TEXT);
CREATE TABLE Master_Station (Code TEXT, Name TEXT);
CREATE TABLE TrainSchedule (Number INTEGER, Name TEXT, RunsFrom TEXT, Schedule TEXT, RunsOn TEXT, RunsTo TEXT);
CREATE TABLE Reminder (ID INTEGER PRIMARY KEY AUTOINCREMENT, ReminderData TEXT);
CREATE TABLE Preferences (NotifyHours INTEGER, IsNotificationEnabled INTEGER, IsSendEmail INTEGER, NotifyEmail TEXT NOT NULL DEFAULT '', AlarmRingTone TEXT DEFAULT '');
CREATE TABLE ApplicationSettings (DataConcealer BLOB);

INSERT INTO Preferences (NotifyHours, IsNotificationEnabled, IsSendEmail, NotifyEmail, AlarmRingTone) VALUES (6, 1, 0, '', '');
INSERT INTO ApplicationSettings (DataConcealer) VALUES (X'00');
INSERT INTO Locale_Setting (Id, LanguageText, LanguageSymbol, IsSelected, IsDownloaded, LocaleVersion, BoldFont, NormalFont, DownloadedVersion, RetryUrl)
  VALUES (1, 'English', 'en', 1, 1, 1, '', '', 1, '');

INSERT INTO Master_Station (Code, Name) VALUES
  ('NDLS', 'NEW DELHI'), ('MMCT', 'MUMBAI CENTRAL'), ('BRC', 'VADODARA JN'), ('RTM', 'RATLAM JN'), ('KOTA', 'KOTA JN'),
  ('AGC', 'AGRA CANTT'), ('GWL', 'GWALIOR JN'), ('BPL', 'BHOPAL JN'), ('HWH', 'HOWRAH JN'), ('CNB', 'KANPUR CENTRAL'),
  ('PRYJ', 'PRAYAGRAJ JN'), ('DDU', 'PT DEEN DAYAL UPADHYAYA JN'), ('ASR', 'AMRITSAR JN');

INSERT INTO Master_Train (Number, Name, [From], [To]) VALUES
  ('12951', 'MUMBAI RAJDHANI', 'MUMBAI CENTRAL', 'NEW DELHI'),
  ('12952', 'NEW DELHI RAJDHANI', 'NEW DELHI', 'MUMBAI CENTRAL'),
  ('12002', 'BHOPAL SHATABDI', 'NEW DELHI', 'BHOPAL JN'),
  ('12301', 'HOWRAH RAJDHANI', 'HOWRAH JN', 'NEW DELHI'),
  ('12302', 'NEW DELHI HOWRAH RAJDHANI', 'NEW DELHI', 'HOWRAH JN');
