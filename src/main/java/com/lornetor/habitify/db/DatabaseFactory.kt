package com.lornetor.habitify.db

/**
 * Creates a HabitLoopDatabase from a driver factory.
 */
fun createDatabase(factory: DatabaseDriverFactory): HabitLoopDatabase =
    HabitLoopDatabase(factory.createDriver())
