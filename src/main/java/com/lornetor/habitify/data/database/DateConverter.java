/*
 * Room type converters that store a Date as its epoch-millisecond Long and read it back, passing
 * null through unchanged in both directions.
 */
package com.lornetor.habitify.data.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
