package com.lornetor.habitify.data.dao;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.database.DateConverter;
import com.lornetor.habitify.data.model.Habit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitDao_Impl implements HabitDao {
  private final RoomDatabase __db;

  @Override
  public List<Habit> getActiveHabitsList() {
    final String _sql = "SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final List<Habit> _result = new ArrayList<Habit>();
        while (_stmt.step()) {
          final Habit _item;
          _item = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _item.setFrequency(_tmpFrequency);
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate;
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _item.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _item.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _item.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _item.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _item.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _item.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _item.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _item.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _item.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _item.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _item.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _item.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _item.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _item.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _item.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _item.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _item.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _item.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _item.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _item.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _item.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _item.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _item.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _item.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _item.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _item.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _item.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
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
