-- Junk-path database read by cleaner/scan/db/CacheDatabase (copied from assets/db/infosV5.db on
-- first use). Paths are relative to external storage and start with "/". New rows have status 1;
-- scans update status, size and Record.recordtime only.
-- Rebuild the .db beside this file with:  rm -f infosV5.db && sqlite3 infosV5.db < infosV5.sql
CREATE TABLE App(_id INTEGER PRIMARY KEY, packagename TEXT);
CREATE TABLE AppName(appid INTEGER, name TEXT);
CREATE TABLE Info_Ad1(_id INTEGER PRIMARY KEY, path TEXT, memo TEXT, status INTEGER, size INTEGER);
CREATE TABLE Info_Ad2(_id INTEGER PRIMARY KEY, path TEXT, appid INTEGER, status INTEGER, size INTEGER);
CREATE TABLE Info_AppCache(_id INTEGER PRIMARY KEY, path TEXT, appid INTEGER, status INTEGER, size INTEGER);
CREATE TABLE Info_AppData(_id INTEGER PRIMARY KEY, path TEXT, appid INTEGER, status INTEGER, size INTEGER);
CREATE TABLE Info_Log(_id INTEGER PRIMARY KEY, path TEXT, appid INTEGER, status INTEGER, size INTEGER);
CREATE TABLE Info_TempFile(_id INTEGER PRIMARY KEY, path TEXT, appid INTEGER, status INTEGER, size INTEGER);
CREATE TABLE Info_DownLoad(_id INTEGER PRIMARY KEY, path TEXT, status INTEGER, size INTEGER);
CREATE TABLE Record(type TEXT PRIMARY KEY, recordtime INTEGER);

INSERT INTO App VALUES (1, 'com.facebook.katana'), (2, 'com.android.chrome'), (3, 'com.whatsapp'),
    (4, 'com.instagram.android'), (5, 'com.twitter.android');
INSERT INTO AppName VALUES (1, 'Facebook'), (2, 'Chrome'), (3, 'WhatsApp'), (4, 'Instagram'), (5, 'Twitter');

INSERT INTO Info_AppCache VALUES (1, '/Android/data/com.facebook.katana/cache', 1, 1, 0),
    (2, '/Android/data/com.android.chrome/cache', 2, 1, 0),
    (3, '/WhatsApp/.Shared', 3, 1, 0),
    (4, '/Android/data/com.instagram.android/cache', 4, 1, 0);
INSERT INTO Info_AppData VALUES (1, '/Twitter', 5, 1, 0),
    (2, '/Android/data/com.twitter.android', 5, 1, 0);
INSERT INTO Info_TempFile VALUES (1, '/tmp', NULL, 1, 0), (2, '/.tmp', NULL, 1, 0), (3, '/Download/.temp', NULL, 1, 0);
INSERT INTO Info_Log VALUES (1, '/log', NULL, 1, 0), (2, '/logs', NULL, 1, 0),
    (3, '/Android/data/com.whatsapp/files/Logs', 3, 1, 0);
INSERT INTO Info_Ad1 VALUES (1, '/.adcache', 'Ad cache', 1, 0), (2, '/ads', 'Ad downloads', 1, 0);
INSERT INTO Info_Ad2 VALUES (1, '/Android/data/com.facebook.katana/files/ads', 1, 1, 0);
INSERT INTO Info_DownLoad VALUES (1, '/Download', 1, 0), (2, '/bluetooth', 1, 0);

INSERT INTO Record VALUES ('SystemCache', 0), ('AppCache', 0), ('AppData', 0), ('TempFile', 0), ('AD', 0),
    ('Log', 0), ('APK', 0);
