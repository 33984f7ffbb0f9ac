package com.lornetor.habitify.data.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.database.DateConverter;
import com.lornetor.habitify.data.model.Habit;

public final class HabitDao_Impl implements HabitDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Habit> __insertAdapterOfHabit;

  private final EntityDeleteOrUpdateAdapter<Habit> __deleteAdapterOfHabit;

  private final EntityDeleteOrUpdateAdapter<Habit> __updateAdapterOfHabit;

  public HabitDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHabit = new EntityInsertAdapter<Habit>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `habits` (`id`,`name`,`description`,`frequency`,`createdDate`,`currentStreak`,`bestStreak`,`unit`,`goal`,`habitType`,`timeOfDay`,`emoji`,`icon`,`color`,`reminderEnabled`,`reminderTime`,`reminderSound`,`encouragement`,`endDateType`,`endDate`,`endDays`,`isPaused`,`lastUpdated`,`isDeleted`,`quitDate`,`costPerDay`,`isChallenge`,`healthMetricType`,`syncEnabled`,`appBlockingEnabled`,`pledgeAmount`,`pledgeCurrency`,`pledgeCharity`,`isPledgeRedeemed`,`frictionType`,`barcodeValue`,`frictionAlarmTime`,`frictionAlarmTone`,`isFocusTimerEnabled`,`focusTimerSessions`,`focusTimerDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFrequency());
        }
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        statement.bindLong(6, entity.getCurrentStreak());
        statement.bindLong(7, entity.getBestStreak());
        if (entity.getUnit() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUnit());
        }
        statement.bindLong(9, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getHabitType());
        }
        if (entity.getTimeOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTimeOfDay());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEmoji());
        }
        statement.bindLong(13, entity.getIcon());
        statement.bindLong(14, entity.getColor());
        final int _tmp_1 = entity.isReminderEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getReminderTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getReminderTime());
        }
        if (entity.getReminderSound() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getReminderSound());
        }
        if (entity.getEncouragement() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getEncouragement());
        }
        if (entity.getEndDateType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getEndDateType());
        }
        if (entity.getEndDate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getEndDate());
        }
        statement.bindLong(21, entity.getEndDays());
        final int _tmp_2 = entity.isPaused() ? 1 : 0;
        statement.bindLong(22, _tmp_2);
        statement.bindLong(23, entity.getLastUpdated());
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(24, _tmp_3);
        if (entity.getQuitDate() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getQuitDate());
        }
        statement.bindDouble(26, entity.getCostPerDay());
        final int _tmp_4 = entity.isChallenge() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        if (entity.getHealthMetricType() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getHealthMetricType());
        }
        final int _tmp_5 = entity.isSyncEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.isAppBlockingEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        statement.bindDouble(31, entity.getPledgeAmount());
        if (entity.getPledgeCurrency() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getPledgeCurrency());
        }
        if (entity.getPledgeCharity() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getPledgeCharity());
        }
        final int _tmp_7 = entity.isPledgeRedeemed() ? 1 : 0;
        statement.bindLong(34, _tmp_7);
        statement.bindLong(35, entity.getFrictionType());
        if (entity.getBarcodeValue() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getBarcodeValue());
        }
        if (entity.getFrictionAlarmTime() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getFrictionAlarmTime());
        }
        if (entity.getFrictionAlarmTone() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getFrictionAlarmTone());
        }
        final int _tmp_8 = entity.isFocusTimerEnabled() ? 1 : 0;
        statement.bindLong(39, _tmp_8);
        statement.bindLong(40, entity.getFocusTimerSessions());
        statement.bindLong(41, entity.getFocusTimerDuration());
      }
    };
    this.__deleteAdapterOfHabit = new EntityDeleteOrUpdateAdapter<Habit>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `habits` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfHabit = new EntityDeleteOrUpdateAdapter<Habit>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `habits` SET `id` = ?,`name` = ?,`description` = ?,`frequency` = ?,`createdDate` = ?,`currentStreak` = ?,`bestStreak` = ?,`unit` = ?,`goal` = ?,`habitType` = ?,`timeOfDay` = ?,`emoji` = ?,`icon` = ?,`color` = ?,`reminderEnabled` = ?,`reminderTime` = ?,`reminderSound` = ?,`encouragement` = ?,`endDateType` = ?,`endDate` = ?,`endDays` = ?,`isPaused` = ?,`lastUpdated` = ?,`isDeleted` = ?,`quitDate` = ?,`costPerDay` = ?,`isChallenge` = ?,`healthMetricType` = ?,`syncEnabled` = ?,`appBlockingEnabled` = ?,`pledgeAmount` = ?,`pledgeCurrency` = ?,`pledgeCharity` = ?,`isPledgeRedeemed` = ?,`frictionType` = ?,`barcodeValue` = ?,`frictionAlarmTime` = ?,`frictionAlarmTone` = ?,`isFocusTimerEnabled` = ?,`focusTimerSessions` = ?,`focusTimerDuration` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFrequency());
        }
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        statement.bindLong(6, entity.getCurrentStreak());
        statement.bindLong(7, entity.getBestStreak());
        if (entity.getUnit() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUnit());
        }
        statement.bindLong(9, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getHabitType());
        }
        if (entity.getTimeOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTimeOfDay());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEmoji());
        }
        statement.bindLong(13, entity.getIcon());
        statement.bindLong(14, entity.getColor());
        final int _tmp_1 = entity.isReminderEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getReminderTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getReminderTime());
        }
        if (entity.getReminderSound() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getReminderSound());
        }
        if (entity.getEncouragement() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getEncouragement());
        }
        if (entity.getEndDateType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getEndDateType());
        }
        if (entity.getEndDate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getEndDate());
        }
        statement.bindLong(21, entity.getEndDays());
        final int _tmp_2 = entity.isPaused() ? 1 : 0;
        statement.bindLong(22, _tmp_2);
        statement.bindLong(23, entity.getLastUpdated());
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(24, _tmp_3);
        if (entity.getQuitDate() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getQuitDate());
        }
        statement.bindDouble(26, entity.getCostPerDay());
        final int _tmp_4 = entity.isChallenge() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        if (entity.getHealthMetricType() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getHealthMetricType());
        }
        final int _tmp_5 = entity.isSyncEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.isAppBlockingEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        statement.bindDouble(31, entity.getPledgeAmount());
        if (entity.getPledgeCurrency() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getPledgeCurrency());
        }
        if (entity.getPledgeCharity() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getPledgeCharity());
        }
        final int _tmp_7 = entity.isPledgeRedeemed() ? 1 : 0;
        statement.bindLong(34, _tmp_7);
        statement.bindLong(35, entity.getFrictionType());
        if (entity.getBarcodeValue() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getBarcodeValue());
        }
        if (entity.getFrictionAlarmTime() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getFrictionAlarmTime());
        }
        if (entity.getFrictionAlarmTone() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getFrictionAlarmTone());
        }
        final int _tmp_8 = entity.isFocusTimerEnabled() ? 1 : 0;
        statement.bindLong(39, _tmp_8);
        statement.bindLong(40, entity.getFocusTimerSessions());
        statement.bindLong(41, entity.getFocusTimerDuration());
        if (entity.getId() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final Habit habit) {
    if (habit == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfHabit.insert(_connection, habit);
      return null;
    });
  }

  @Override
  public void delete(final Habit habit) {
    if (habit == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfHabit.handle(_connection, habit);
      return null;
    });
  }

  @Override
  public void update(final Habit habit) {
    if (habit == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfHabit.handle(_connection, habit);
      return null;
    });
  }

}
