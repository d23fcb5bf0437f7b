/*
 * Opens the app's SQLite database at schema version 2 and hands out one instance of each of its
 * two DAOs. createOpenHelper wraps a RoomOpenHelper delegate. On a new file the delegate creates
 * both tables and writes the identity hash. On a destructive migration it drops them. On each open
 * it compares the live schema with the expected columns. createInvalidationTracker names both
 * tables, so a write to either re-runs the queries that observe it. The DAO getters build their
 * instance lazily under this object's lock.
 */
package com.example.wifiheatmapsurvey.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database Room.databaseBuilder loads by name: it creates and validates both tables at
 * version 2 and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set once by surveyDao(); volatile so the unlocked first read in its double-checked lock sees a
  // fully built object.
  private volatile SurveyDao _surveyDao;

  private volatile SurveyPointDao _surveyPointDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 2 is the schema version. The two hash strings passed after the delegate must equal the
    // hash inserted by createAllTables, or RoomOpenHelper treats an existing file as a different
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted survey for a new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `surveys` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL)");
        // surveyId has no foreign key or index, so the database itself links no point to a surveys
        // row. pingGwMs and pingInternetMs are the only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `survey_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `surveyId` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `rssi` REAL NOT NULL, `bssid` TEXT NOT NULL, `ssid` TEXT NOT NULL, `linkSpeed` REAL NOT NULL, `frequency` REAL NOT NULL, `pingGwMs` REAL, `pingInternetMs` REAL, `dateTime` TEXT NOT NULL, `timestampMillis` INTEGER NOT NULL)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE on the fixed id keeps a single row holding the current identity hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '59954277019748a819589763219c76e5')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Reached when a destructive migration is chosen: both tables go, then each registered
        // callback is told.
        db.execSQL("DROP TABLE IF EXISTS `surveys`");
        db.execSQL("DROP TABLE IF EXISTS `survey_points`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // The tracker's triggers are set up on every open, so Flows hear of later writes.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any FTS content-sync triggers before migrations run; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table's expected columns, foreign keys and indices are built here and compared with
        // TableInfo.read on the open file. The first mismatch returns an invalid result with the
        // Expected and Found text. For example, a file whose rssi column is INTEGER instead of
        // REAL fails the survey_points check.
        final HashMap<String, TableInfo.Column> _columnsSurveys = new HashMap<String, TableInfo.Column>(3);
        // The fourth argument is the column's position in the primary key: 1 for id, 0 for every
        // other column.
        _columnsSurveys.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSurveys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSurveys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSurveys = new TableInfo("surveys", _columnsSurveys, _foreignKeysSurveys, _indicesSurveys);
        final TableInfo _existingSurveys = TableInfo.read(db, "surveys");
        if (!_infoSurveys.equals(_existingSurveys)) {
          return new RoomOpenHelper.ValidationResult(false, "surveys(com.example.wifiheatmapsurvey.data.db.Survey).\n"
                  + " Expected:\n" + _infoSurveys + "\n"
                  + " Found:\n" + _existingSurveys);
        }
        final HashMap<String, TableInfo.Column> _columnsSurveyPoints = new HashMap<String, TableInfo.Column>(13);
        _columnsSurveyPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("surveyId", new TableInfo.Column("surveyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("rssi", new TableInfo.Column("rssi", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("bssid", new TableInfo.Column("bssid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("linkSpeed", new TableInfo.Column("linkSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("frequency", new TableInfo.Column("frequency", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false marks the column nullable, matching the two ping columns created without NOT NULL.
        _columnsSurveyPoints.put("pingGwMs", new TableInfo.Column("pingGwMs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("pingInternetMs", new TableInfo.Column("pingInternetMs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("dateTime", new TableInfo.Column("dateTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("timestampMillis", new TableInfo.Column("timestampMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSurveyPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSurveyPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSurveyPoints = new TableInfo("survey_points", _columnsSurveyPoints, _foreignKeysSurveyPoints, _indicesSurveyPoints);
        final TableInfo _existingSurveyPoints = TableInfo.read(db, "survey_points");
        if (!_infoSurveyPoints.equals(_existingSurveyPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "survey_points(com.example.wifiheatmapsurvey.data.db.SurveyPoint).\n"
                  + " Expected:\n" + _infoSurveyPoints + "\n"
                  + " Found:\n" + _existingSurveyPoints);
        }
        // Only reached when both tables match in full.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "59954277019748a819589763219c76e5", "59954277019748a819589763219c76e5");
    // The helper gets the name the builder was given; the callback above is what runs create,
    // migrate and validate on it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // This database has no FTS shadow tables or views. The table names passed below must match
    // those in createAllTables for observers to hear of writes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "surveys","survey_points");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both DELETEs run in one transaction, so either both tables are emptied or, on failure,
      // neither.
      _db.execSQL("DELETE FROM `surveys`");
      _db.execSQL("DELETE FROM `survey_points`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the deletes are committed first. The WAL checkpoint writes
      // them into the main file, and VACUUM runs only when no outer transaction is still open,
      // since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, taken from each
    // implementation's static list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SurveyDao.class, SurveyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SurveyPointDao.class, SurveyPointDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both the spec set and the migration list stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SurveyDao surveyDao() {
    // Fast path without locking. The synchronized re-check stops two threads racing here from each
    // creating a SurveyDao_Impl.
    if (_surveyDao != null) {
      return _surveyDao;
    } else {
      synchronized(this) {
        if(_surveyDao == null) {
          _surveyDao = new SurveyDao_Impl(this);
        }
        return _surveyDao;
      }
    }
  }

  @Override
  public SurveyPointDao surveyPointDao() {
    if (_surveyPointDao != null) {
      return _surveyPointDao;
    } else {
      synchronized(this) {
        if(_surveyPointDao == null) {
          _surveyPointDao = new SurveyPointDao_Impl(this);
        }
        return _surveyPointDao;
      }
    }
  }
}
