package com.lornetor.habitify.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.database.DateConverter;
import com.lornetor.habitify.data.model.Habit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class HabitDao_Impl implements HabitDao {
  private final RoomDatabase __db;

  @Override
  public LiveData<List<Habit>> getAllHabits() {
    final String _sql = "SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"habits"}, false, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
          final int _cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
          final int _cursorIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
          final int _cursorIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
          final int _cursorIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
          final int _cursorIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
          final int _cursorIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
          final int _cursorIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
          final int _cursorIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
          final int _cursorIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
          final int _cursorIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
          final int _cursorIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
          final int _cursorIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
          final int _cursorIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
          final int _cursorIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
          final int _cursorIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
          final int _cursorIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
          final int _cursorIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
          final int _cursorIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
          final int _cursorIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
          final int _cursorIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
          final int _cursorIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
          final int _cursorIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
          final int _cursorIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
          final int _cursorIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
          final int _cursorIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
          final int _cursorIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
          final int _cursorIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
          final int _cursorIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
          final int _cursorIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
          final int _cursorIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
          final int _cursorIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
          final int _cursorIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
          final int _cursorIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
          final int _cursorIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
          final int _cursorIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
          final int _cursorIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
          final int _cursorIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
          final int _cursorIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
          final int _cursorIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
          final List<Habit> _result = new ArrayList<Habit>();
          while (_stmt.step()) {
            final Habit _item;
            _item = new Habit();
            final String _tmpId;
            if (_stmt.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _stmt.getText(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            if (_stmt.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _stmt.getText(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpDescription;
            if (_stmt.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _stmt.getText(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpFrequency;
            if (_stmt.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _stmt.getText(_cursorIndexOfFrequency);
            }
            _item.setFrequency(_tmpFrequency);
            final Date _tmpCreatedDate;
            final Long _tmp;
            if (_stmt.isNull(_cursorIndexOfCreatedDate)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfCreatedDate);
            }
            _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
            _item.setCreatedDate(_tmpCreatedDate);
            final int _tmpCurrentStreak;
            _tmpCurrentStreak = (int) (_stmt.getLong(_cursorIndexOfCurrentStreak));
            _item.setCurrentStreak(_tmpCurrentStreak);
            final int _tmpBestStreak;
            _tmpBestStreak = (int) (_stmt.getLong(_cursorIndexOfBestStreak));
            _item.setBestStreak(_tmpBestStreak);
            final String _tmpUnit;
            if (_stmt.isNull(_cursorIndexOfUnit)) {
              _tmpUnit = null;
            } else {
              _tmpUnit = _stmt.getText(_cursorIndexOfUnit);
            }
            _item.setUnit(_tmpUnit);
            final int _tmpGoal;
            _tmpGoal = (int) (_stmt.getLong(_cursorIndexOfGoal));
            _item.setGoal(_tmpGoal);
            final String _tmpHabitType;
            if (_stmt.isNull(_cursorIndexOfHabitType)) {
              _tmpHabitType = null;
            } else {
              _tmpHabitType = _stmt.getText(_cursorIndexOfHabitType);
            }
            _item.setHabitType(_tmpHabitType);
            final String _tmpTimeOfDay;
            if (_stmt.isNull(_cursorIndexOfTimeOfDay)) {
              _tmpTimeOfDay = null;
            } else {
              _tmpTimeOfDay = _stmt.getText(_cursorIndexOfTimeOfDay);
            }
            _item.setTimeOfDay(_tmpTimeOfDay);
            final String _tmpEmoji;
            if (_stmt.isNull(_cursorIndexOfEmoji)) {
              _tmpEmoji = null;
            } else {
              _tmpEmoji = _stmt.getText(_cursorIndexOfEmoji);
            }
            _item.setEmoji(_tmpEmoji);
            final int _tmpIcon;
            _tmpIcon = (int) (_stmt.getLong(_cursorIndexOfIcon));
            _item.setIcon(_tmpIcon);
            final int _tmpColor;
            _tmpColor = (int) (_stmt.getLong(_cursorIndexOfColor));
            _item.setColor(_tmpColor);
            final boolean _tmpIsReminderEnabled;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfIsReminderEnabled));
            _tmpIsReminderEnabled = _tmp_1 != 0;
            _item.setReminderEnabled(_tmpIsReminderEnabled);
            final String _tmpReminderTime;
            if (_stmt.isNull(_cursorIndexOfReminderTime)) {
              _tmpReminderTime = null;
            } else {
              _tmpReminderTime = _stmt.getText(_cursorIndexOfReminderTime);
            }
            _item.setReminderTime(_tmpReminderTime);
            final String _tmpReminderSound;
            if (_stmt.isNull(_cursorIndexOfReminderSound)) {
              _tmpReminderSound = null;
            } else {
              _tmpReminderSound = _stmt.getText(_cursorIndexOfReminderSound);
            }
            _item.setReminderSound(_tmpReminderSound);
            final String _tmpEncouragement;
            if (_stmt.isNull(_cursorIndexOfEncouragement)) {
              _tmpEncouragement = null;
            } else {
              _tmpEncouragement = _stmt.getText(_cursorIndexOfEncouragement);
            }
            _item.setEncouragement(_tmpEncouragement);
            final String _tmpEndDateType;
            if (_stmt.isNull(_cursorIndexOfEndDateType)) {
              _tmpEndDateType = null;
            } else {
              _tmpEndDateType = _stmt.getText(_cursorIndexOfEndDateType);
            }
            _item.setEndDateType(_tmpEndDateType);
            final Long _tmpEndDate;
            if (_stmt.isNull(_cursorIndexOfEndDate)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _stmt.getLong(_cursorIndexOfEndDate);
            }
            _item.setEndDate(_tmpEndDate);
            final int _tmpEndDays;
            _tmpEndDays = (int) (_stmt.getLong(_cursorIndexOfEndDays));
            _item.setEndDays(_tmpEndDays);
            final boolean _tmpIsPaused;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsPaused));
            _tmpIsPaused = _tmp_2 != 0;
            _item.setPaused(_tmpIsPaused);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _stmt.getLong(_cursorIndexOfLastUpdated);
            _item.setLastUpdated(_tmpLastUpdated);
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
            _tmpIsDeleted = _tmp_3 != 0;
            _item.setDeleted(_tmpIsDeleted);
            final Long _tmpQuitDate;
            if (_stmt.isNull(_cursorIndexOfQuitDate)) {
              _tmpQuitDate = null;
            } else {
              _tmpQuitDate = _stmt.getLong(_cursorIndexOfQuitDate);
            }
            _item.setQuitDate(_tmpQuitDate);
            final double _tmpCostPerDay;
            _tmpCostPerDay = _stmt.getDouble(_cursorIndexOfCostPerDay);
            _item.setCostPerDay(_tmpCostPerDay);
            final boolean _tmpIsChallenge;
            final int _tmp_4;
            _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfIsChallenge));
            _tmpIsChallenge = _tmp_4 != 0;
            _item.setChallenge(_tmpIsChallenge);
            final String _tmpHealthMetricType;
            if (_stmt.isNull(_cursorIndexOfHealthMetricType)) {
              _tmpHealthMetricType = null;
            } else {
              _tmpHealthMetricType = _stmt.getText(_cursorIndexOfHealthMetricType);
            }
            _item.setHealthMetricType(_tmpHealthMetricType);
            final boolean _tmpIsSyncEnabled;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfIsSyncEnabled));
            _tmpIsSyncEnabled = _tmp_5 != 0;
            _item.setSyncEnabled(_tmpIsSyncEnabled);
            final boolean _tmpIsAppBlockingEnabled;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfIsAppBlockingEnabled));
            _tmpIsAppBlockingEnabled = _tmp_6 != 0;
            _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
            final double _tmpPledgeAmount;
            _tmpPledgeAmount = _stmt.getDouble(_cursorIndexOfPledgeAmount);
            _item.setPledgeAmount(_tmpPledgeAmount);
            final String _tmpPledgeCurrency;
            if (_stmt.isNull(_cursorIndexOfPledgeCurrency)) {
              _tmpPledgeCurrency = null;
            } else {
              _tmpPledgeCurrency = _stmt.getText(_cursorIndexOfPledgeCurrency);
            }
            _item.setPledgeCurrency(_tmpPledgeCurrency);
            final String _tmpPledgeCharity;
            if (_stmt.isNull(_cursorIndexOfPledgeCharity)) {
              _tmpPledgeCharity = null;
            } else {
              _tmpPledgeCharity = _stmt.getText(_cursorIndexOfPledgeCharity);
            }
            _item.setPledgeCharity(_tmpPledgeCharity);
            final boolean _tmpIsPledgeRedeemed;
            final int _tmp_7;
            _tmp_7 = (int) (_stmt.getLong(_cursorIndexOfIsPledgeRedeemed));
            _tmpIsPledgeRedeemed = _tmp_7 != 0;
            _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
            final int _tmpFrictionType;
            _tmpFrictionType = (int) (_stmt.getLong(_cursorIndexOfFrictionType));
            _item.setFrictionType(_tmpFrictionType);
            final String _tmpBarcodeValue;
            if (_stmt.isNull(_cursorIndexOfBarcodeValue)) {
              _tmpBarcodeValue = null;
            } else {
              _tmpBarcodeValue = _stmt.getText(_cursorIndexOfBarcodeValue);
            }
            _item.setBarcodeValue(_tmpBarcodeValue);
            final String _tmpFrictionAlarmTime;
            if (_stmt.isNull(_cursorIndexOfFrictionAlarmTime)) {
              _tmpFrictionAlarmTime = null;
            } else {
              _tmpFrictionAlarmTime = _stmt.getText(_cursorIndexOfFrictionAlarmTime);
            }
            _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
            final String _tmpFrictionAlarmTone;
            if (_stmt.isNull(_cursorIndexOfFrictionAlarmTone)) {
              _tmpFrictionAlarmTone = null;
            } else {
              _tmpFrictionAlarmTone = _stmt.getText(_cursorIndexOfFrictionAlarmTone);
            }
            _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
            final boolean _tmpIsFocusTimerEnabled;
            final int _tmp_8;
            _tmp_8 = (int) (_stmt.getLong(_cursorIndexOfIsFocusTimerEnabled));
            _tmpIsFocusTimerEnabled = _tmp_8 != 0;
            _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
            final int _tmpFocusTimerSessions;
            _tmpFocusTimerSessions = (int) (_stmt.getLong(_cursorIndexOfFocusTimerSessions));
            _item.setFocusTimerSessions(_tmpFocusTimerSessions);
            final int _tmpFocusTimerDuration;
            _tmpFocusTimerDuration = (int) (_stmt.getLong(_cursorIndexOfFocusTimerDuration));
            _item.setFocusTimerDuration(_tmpFocusTimerDuration);
            _result.add(_item);
          }
          return _result;
        } finally {
          _stmt.close();
        }
    });
  }

}
