/*
 * Stores and reads measurement rows in the survey_points table through Room. Each row holds a
 * position, signal readings such as rssi, ssid and frequency, two optional ping times and a
 * timestamp. The two writes, insert and clearForSurvey, each run inside an explicit transaction on
 * Room's coroutine executor. The two reads turn each cursor row into a SurveyPoint one column at a
 * time. All methods use the RoomDatabase given to the constructor, along with the insertion
 * adapter and the reusable delete statement built there. observeBySurvey runs its query again
 * whenever the table changes, while getBySurvey reads once.
 */
package com.example.wifiheatmapsurvey.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the survey_points table. Every query filters by surveyId and returns rows by
 * ascending timestampMillis.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SurveyPointDao_Impl implements SurveyPointDao {
  // The database that every statement and query runs against; it is also handed to CoroutinesRoom,
  // so the work runs on its executors and inside its transactions.
  private final RoomDatabase __db;

  // Compiles and binds the INSERT OR REPLACE statement for one SurveyPoint; insert relies on it to
  // hand back the row id of the written row.
  private final EntityInsertionAdapter<SurveyPoint> __insertionAdapterOfSurveyPoint;

  // One DELETE statement, compiled once and lent out through acquire and release, so repeated
  // clearForSurvey calls reuse it instead of compiling it again.
  private final SharedSQLiteStatement __preparedStmtOfClearForSurvey;

  public SurveyPointDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSurveyPoint = new EntityInsertionAdapter<SurveyPoint>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 is turned into NULL by nullif, so SQLite assigns a new row id; any other id
        // is stored as given. REPLACE makes a clash with an existing id replace that row.
        return "INSERT OR REPLACE INTO `survey_points` (`id`,`surveyId`,`longitude`,`latitude`,`rssi`,`bssid`,`ssid`,`linkSpeed`,`frequency`,`pingGwMs`,`pingInternetMs`,`dateTime`,`timestampMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SurveyPoint entity) {
        // Placeholders 1 to 13 follow the column order in createQuery, and reordering one side
        // without the other would store values in the wrong columns. A new point carries id 0,
        // which the query's nullif turns into a fresh row id.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSurveyId());
        statement.bindDouble(3, entity.getLongitude());
        statement.bindDouble(4, entity.getLatitude());
        statement.bindDouble(5, entity.getRssi());
        statement.bindString(6, entity.getBssid());
        statement.bindString(7, entity.getSsid());
        statement.bindDouble(8, entity.getLinkSpeed());
        statement.bindDouble(9, entity.getFrequency());
        // pingGwMs and pingInternetMs are nullable Doubles: a missing ping is stored as SQL NULL,
        // because unboxing a null Double for bindDouble would throw a NullPointerException.
        if (entity.getPingGwMs() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getPingGwMs());
        }
        if (entity.getPingInternetMs() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getPingInternetMs());
        }
        statement.bindString(12, entity.getDateTime());
        statement.bindLong(13, entity.getTimestampMillis());
      }
    };
    this.__preparedStmtOfClearForSurvey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM survey_points WHERE surveyId = ?";
        return _query;
      }
    };
  }

  // The caller suspends until the row is written and then receives the row id through $completion.
  // With id 0 that is the id SQLite assigned; with id 5 already present, row 5 is replaced and 5
  // comes back.
  @Override
  public Object insert(final SurveyPoint point, final Continuation<? super Long> $completion) {
    // Passing true makes CoroutinesRoom run the callable on Room's transaction executor, so the
    // write does not run on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The insert is committed only once setTransactionSuccessful is reached. If
        // insertAndReturnId throws, endTransaction in the finally rolls it back and the exception
        // reaches the caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSurveyPoint.insertAndReturnId(point);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearForSurvey(final long surveyId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. The outer finally returns it to the
        // shared statement even if the delete or the commit throws, so a later call can acquire it
        // again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearForSurvey.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, surveyId);
        try {
          __db.beginTransaction();
          try {
            // Deletes every row with that surveyId; a survey with no rows deletes nothing and
            // still completes with Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearForSurvey.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SurveyPoint>> observeBySurvey(final long surveyId) {
    // The query is built and bound once, outside the callable, because the flow reruns that same
    // callable and bound statement on every change.
    final String _sql = "SELECT * FROM survey_points WHERE surveyId = ? ORDER BY timestampMillis ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, surveyId);
    // false means the read is not wrapped in a transaction. The table name makes Room rerun the
    // callable and emit a new list whenever survey_points is written, including by insert and
    // clearForSurvey on the same database.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"survey_points"}, new Callable<List<SurveyPoint>>() {
      @Override
      @NonNull
      public List<SurveyPoint> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop; if a column is
          // missing, an exception is thrown rather than a wrong slot being read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
          final int _cursorIndexOfBssid = CursorUtil.getColumnIndexOrThrow(_cursor, "bssid");
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfLinkSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSpeed");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfPingGwMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pingGwMs");
          final int _cursorIndexOfPingInternetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pingInternetMs");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
          final int _cursorIndexOfTimestampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampMillis");
          // The list is sized to the row count up front; a survey with no rows yields an empty
          // list, not null.
          final List<SurveyPoint> _result = new ArrayList<SurveyPoint>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SurveyPoint _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSurveyId;
            _tmpSurveyId = _cursor.getLong(_cursorIndexOfSurveyId);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpRssi;
            _tmpRssi = _cursor.getDouble(_cursorIndexOfRssi);
            final String _tmpBssid;
            _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
            final String _tmpSsid;
            _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
            final double _tmpLinkSpeed;
            _tmpLinkSpeed = _cursor.getDouble(_cursorIndexOfLinkSpeed);
            final double _tmpFrequency;
            _tmpFrequency = _cursor.getDouble(_cursorIndexOfFrequency);
            final Double _tmpPingGwMs;
            // isNull is checked before reading, so a ping stored as NULL comes back as null
            // instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfPingGwMs)) {
              _tmpPingGwMs = null;
            } else {
              _tmpPingGwMs = _cursor.getDouble(_cursorIndexOfPingGwMs);
            }
            final Double _tmpPingInternetMs;
            if (_cursor.isNull(_cursorIndexOfPingInternetMs)) {
              _tmpPingInternetMs = null;
            } else {
              _tmpPingInternetMs = _cursor.getDouble(_cursorIndexOfPingInternetMs);
            }
            final String _tmpDateTime;
            _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            final long _tmpTimestampMillis;
            _tmpTimestampMillis = _cursor.getLong(_cursorIndexOfTimestampMillis);
            _item = new SurveyPoint(_tmpId,_tmpSurveyId,_tmpLongitude,_tmpLatitude,_tmpRssi,_tmpBssid,_tmpSsid,_tmpLinkSpeed,_tmpFrequency,_tmpPingGwMs,_tmpPingInternetMs,_tmpDateTime,_tmpTimestampMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when the SurveyPoint constructor or a
          // getter throws, but the statement stays open for the next emission.
          _cursor.close();
        }
      }

      // The bound statement is released only when the callable object is finalized, because the
      // flow may rerun the query any number of times; releasing it inside call would hand it back
      // while later runs still need it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Gives a single snapshot with the same filter, ordering and row mapping as observeBySurvey,
  // delivered through $completion.
  @Override
  public Object getBySurvey(final long surveyId,
      final Continuation<? super List<SurveyPoint>> $completion) {
    final String _sql = "SELECT * FROM survey_points WHERE surveyId = ? ORDER BY timestampMillis ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, surveyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SurveyPoint>>() {
      @Override
      @NonNull
      public List<SurveyPoint> call() throws Exception {
        // Unlike the flow, this query runs exactly once, which lets the finally below release the
        // statement straight after closing the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
          final int _cursorIndexOfBssid = CursorUtil.getColumnIndexOrThrow(_cursor, "bssid");
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfLinkSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSpeed");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfPingGwMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pingGwMs");
          final int _cursorIndexOfPingInternetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pingInternetMs");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
          final int _cursorIndexOfTimestampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampMillis");
          final List<SurveyPoint> _result = new ArrayList<SurveyPoint>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SurveyPoint _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSurveyId;
            _tmpSurveyId = _cursor.getLong(_cursorIndexOfSurveyId);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpRssi;
            _tmpRssi = _cursor.getDouble(_cursorIndexOfRssi);
            final String _tmpBssid;
            _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
            final String _tmpSsid;
            _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
            final double _tmpLinkSpeed;
            _tmpLinkSpeed = _cursor.getDouble(_cursorIndexOfLinkSpeed);
            final double _tmpFrequency;
            _tmpFrequency = _cursor.getDouble(_cursorIndexOfFrequency);
            // As in observeBySurvey, a NULL ping must stay null; reading it without the isNull
            // check would not keep "no measurement" apart from a real value.
            final Double _tmpPingGwMs;
            if (_cursor.isNull(_cursorIndexOfPingGwMs)) {
              _tmpPingGwMs = null;
            } else {
              _tmpPingGwMs = _cursor.getDouble(_cursorIndexOfPingGwMs);
            }
            final Double _tmpPingInternetMs;
            if (_cursor.isNull(_cursorIndexOfPingInternetMs)) {
              _tmpPingInternetMs = null;
            } else {
              _tmpPingInternetMs = _cursor.getDouble(_cursorIndexOfPingInternetMs);
            }
            final String _tmpDateTime;
            _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            final long _tmpTimestampMillis;
            _tmpTimestampMillis = _cursor.getLong(_cursorIndexOfTimestampMillis);
            _item = new SurveyPoint(_tmpId,_tmpSurveyId,_tmpLongitude,_tmpLatitude,_tmpRssi,_tmpBssid,_tmpSsid,_tmpLinkSpeed,_tmpFrequency,_tmpPingGwMs,_tmpPingInternetMs,_tmpDateTime,_tmpTimestampMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Release comes after close and sits in the same finally, so the pooled statement is
          // returned even when reading or mapping a row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Room asks for this list of type converters. It is empty because every column binds directly as
  // a long, double or string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
