/*
 * Acts as the one gateway between the app's screens and three data sources: the local database
 * reached through the DAOs, a Firestore tree under users/{uid}, and an HTTP social and challenge
 * service called with OkHttp. Writes and network calls are queued on one single-thread executor,
 * so local writes, reminder rebuilding and cloud pushes run one at a time in the order they were
 * queued. Most reads hand back the DAO's LiveData directly. Habit, completion and skip writes are
 * mirrored to Firestore after the local write, and syncWithCloud or startRealtimeSync copy cloud
 * documents back into the database. Friend lists and leaderboards are also kept in LiveData,
 * SharedPreferences and an in-memory map, so screens can show earlier results before a server
 * reply arrives.
 */
package com.lornetor.habitify.data.repository

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lornetor.habitify.data.dao.BlockedAppDao
import com.lornetor.habitify.data.dao.ChallengeDao
import com.lornetor.habitify.data.dao.CompletionDao
import com.lornetor.habitify.data.dao.FriendDao
import com.lornetor.habitify.data.dao.HabitDao
import com.lornetor.habitify.data.dao.HabitNoteDao
import com.lornetor.habitify.data.dao.HabitReminderDao
import com.lornetor.habitify.data.dao.HabitSkipDao
import com.lornetor.habitify.data.dao.RoutineDao
import com.lornetor.habitify.data.dao.SkipCreditDao
import com.lornetor.habitify.data.database.HabitDatabase
import com.lornetor.habitify.data.model.BlockedApp
import com.lornetor.habitify.data.model.Challenge
import com.lornetor.habitify.data.model.ChallengeParticipant
import com.lornetor.habitify.data.model.CompletionEntry
import com.lornetor.habitify.data.model.Friend
import com.lornetor.habitify.data.model.Habit
import com.lornetor.habitify.data.model.HabitNote
import com.lornetor.habitify.data.model.HabitReminder
import com.lornetor.habitify.data.model.HabitSkipEntry
import com.lornetor.habitify.data.model.Routine
import com.lornetor.habitify.data.model.SkipCreditPack
import com.lornetor.habitify.notification.SmartReminderScheduler
import com.lornetor.habitify.ui.focus.FrictionAlarmScheduler
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.function.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The private constructor forces callers through getInstance, so the whole app shares one
 * executor, one HTTP client and one set of caches.
 */
class HabitRepository private constructor(private val application: Application) {

    /**
     * The database and every DAO except skipCreditDao are fetched once, at construction; all
     * methods below go through these fields.
     */
    private val db: HabitDatabase = HabitDatabase.getInstance(application)
    private val habitDao: HabitDao = db.habitDao()
    private val completionDao: CompletionDao = db.completionDao()
    private val routineDao: RoutineDao = db.routineDao()
    private val friendDao: FriendDao = db.friendDao()
    private val challengeDao: ChallengeDao = db.challengeDao()
    private val habitReminderDao: HabitReminderDao = db.habitReminderDao()
    private val habitNoteDao: HabitNoteDao = db.habitNoteDao()
    private val blockedAppDao: BlockedAppDao = db.blockAppDao()
    private val habitSkipDao: HabitSkipDao = db.habitSkipDao()
    
    /**
     * Both are the default Firebase instances. auth.currentUser decides whether cloud pushes and
     * syncs run at all, and which users/{uid} branch they touch.
     */
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * One worker thread runs tasks strictly in the order they were queued, so an updateHabit
     * queued after an insertHabit for the same habit runs after that insert. Callbacks passed to
     * the network methods are invoked on this thread, not the main thread. A slow HTTP request
     * holds up every database write queued behind it.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Returns at once, like preLoadDataSync, because the reads are only queued on the executor.
     */
    fun preLoadData() = preLoadDataSync()

    /**
     * Reads all habits, completions and challenges on the background thread.
     */
    fun preLoadDataSync() {
        // The query results are not kept; the three queries just run once on the worker thread.
        // Any exception is logged rather than thrown.
        executorService.execute {
            try {
                habitDao.getAllHabitsSync()
                completionDao.getAllCompletionsSync()
                challengeDao.getChallengeCountSync()
                Log.d(TAG, "Data pre-loaded successfully")
            } catch (e: Exception) {
                Log.w(TAG, "Data pre-load failed", e)
            }
        }
    }

    private fun seedPrebuiltChallenges() {
        executorService.execute {
            try {
                // The check is on the total number of challenges, not on these particular ones.
                // With two challenges already stored, all three are inserted and the table ends
                // with five; with three or more stored, none are inserted.
                if (challengeDao.getChallengeCountSync() < 3) {
                    challengeDao.insert(Challenge(
                        "Walk everyday for health",
                        "Lower blood sugar and pressure, better cardiorespiratory capacity",
                        "Lone", -1, true, "walk_health", false
                    ))
                    challengeDao.insert(Challenge(
                        "No sugar for 15 days",
                        "Boost metabolic health and clarify the mind by cutting refined sugar.",
                        "Lone", -1, true, "no_sugar_15", false
                    ))
                    challengeDao.insert(Challenge(
                        "No sugar for 30 days",
                        "A complete metabolic reset for lasting energy and improved mood.",
                        "Lone", -1, true, "no_sugar_30", false
                    ))
                }
            } catch (e: Exception) {
                // If one insert throws, the inserts after it in this block are skipped and the
                // failure is only logged.
                Log.w(TAG, "Seed prebuilt challenges failed/already seeded", e)
            }
        }
    }

    /**
     * Order matters here: the row is written before reminders are rebuilt and before the habit is
     * pushed. If the local insert throws, the task stops and no cloud push happens.
     */
    fun insertHabit(habit: Habit) {
        executorService.execute {
            habitDao.insert(habit)
            processReminders(habit)
            pushHabitToCloud(habit)
        }
    }

    /**
     * Same sequence as insertHabit, after stamping the time. Reminders are rebuilt on every
     * update, even when no reminder field changed.
     */
    fun updateHabit(habit: Habit) {
        executorService.execute {
            // Stamped before the write, so the local row and the document pushed to Firestore
            // carry the same lastUpdated.
            habit.lastUpdated = System.currentTimeMillis()
            habitDao.update(habit)
            processReminders(habit)
            pushHabitToCloud(habit)
        }
    }

    /**
     * Rebuilds a habit's reminders from scratch. Every stored reminder is deleted and its alarm
     * cancelled; then new ones are made from reminderTime if reminders are enabled. It runs on the
     * worker thread, called from insertHabit and updateHabit. Any exception is logged, so a bad
     * reminderTime leaves the habit saved with only the reminders inserted before the failure.
     */
    private fun processReminders(habit: Habit) {
        try {
            val oldReminders = habitReminderDao.getRemindersForHabitSync(habit.id)
            // Because cancelling comes first, a habit whose reminders are switched off, or whose
            // reminderTime is null or empty, ends with no reminders at all.
            for (old in oldReminders) {
                habitReminderDao.delete(old)
                SmartReminderScheduler.cancelReminder(application, old)
            }
            if (habit.isReminderEnabled && !habit.reminderTime.isNullOrEmpty()) {
                val rawT = habit.reminderTime!!
                val times = ArrayList<String>()
                // Three formats are read: "INTERVAL:n" for every n hours, a JSON array of time
                // strings, or any other text, which is stored as a single time unchanged.
                if (rawT.startsWith("INTERVAL:")) {
                    try {
                        // The text between the first and second colon must parse as an integer;
                        // values below 1 become 1. Hours start at 8 and run up to 22 inclusive:
                        // INTERVAL:3 gives 08:00, 11:00, 14:00, 17:00, 20:00. A parse failure is
                        // logged here and leaves the list empty, so no new reminders are made.
                        var intv = rawT.split(":")[1].toInt()
                        if (intv < 1) intv = 1
                        var currentHour = 8
                        while (currentHour <= 22) {
                            times.add(String.format(java.util.Locale.getDefault(), "%02d:00", currentHour))
                            currentHour += intv
                            // With hours limited to 8 through 22, this cap of fifteen is reached
                            // only at an interval of 1, which yields exactly 08:00 through 22:00.
                            if (times.size >= 15) break
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to parse interval reminder", e)
                    }
                } else if (rawT.startsWith("[")) {
                    // Each element is read as a string and used as is. Text starting with "[" that
                    // is not a valid array throws; the outer catch handles it after the old
                    // reminders are already gone.
                    val arr = org.json.JSONArray(rawT)
                    for (i in 0 until arr.length()) {
                        times.add(arr.getString(i))
                    }
                } else {
                    times.add(rawT)
                }
                
                // One reminder row and one scheduled alarm per time; each reminder carries the
                // habit's name and its reminder sound.
                for (t in times) {
                    val hr = HabitReminder(habit.id, t, habit.name)
                    hr.soundUri = habit.reminderSound
                    habitReminderDao.insert(hr)
                    SmartReminderScheduler.scheduleReminder(application, application.getSystemService(AlarmManager::class.java), hr)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to process habit reminders", e)
        }
    }

    /**
     * Nothing is removed outright. The habit and its completions are marked with the same
     * timestamp, alarms are cancelled, and the habit is pushed with isDeleted set, so the
     * Firestore copy also records the deletion.
     */
    fun deleteHabit(habit: Habit) {
        executorService.execute {
            val now = System.currentTimeMillis()
            habitDao.softDelete(habit.id, now)
            // Also soft-delete related completions (tombstones)
            completionDao.softDeleteByHabitId(habit.id, now)
            // Its reminders and friction alarm stop with it
            habitReminderDao.getRemindersForHabitSync(habit.id).forEach { SmartReminderScheduler.cancelReminder(application, it) }
            habitReminderDao.deleteRemindersForHabit(habit.id, now)
            FrictionAlarmScheduler.cancelAlarm(application, habit)
            
            // The caller's object is changed in place so that the pushed document matches the
            // local state: isDeleted true, and lastUpdated equal to the time passed to softDelete.
            habit.isDeleted = true
            habit.lastUpdated = now
            pushHabitToCloud(habit) 
        }
    }

    /**
     * Reads like this are not queued on the worker thread; they return whatever the DAO returns,
     * for callers to observe.
     */
    fun getAllHabits(): LiveData<List<Habit>> = habitDao.getAllHabits()

    fun getHabitById(id: String): LiveData<Habit?> = habitDao.getHabitById(id)

    fun getHabitByName(name: String): LiveData<Habit?> = habitDao.getHabitByName(name)

    fun getTotalHabitsCount(): LiveData<Int> = habitDao.getTotalHabitsCount()

    fun insertCompletion(entry: CompletionEntry) {
        executorService.execute {
            // Stamped as updateHabit stamps a habit, so an entry changed in place carries the time.
            entry.lastUpdated = System.currentTimeMillis()
            completionDao.insert(entry)
            // Pushed only after the local insert returns; the Firestore document id is the entry's
            // id, so a later push of the same entry overwrites it.
            pushCompletionToCloud(entry)
        }
    }

    fun deleteCompletion(entry: CompletionEntry) {
        executorService.execute {
            // Soft delete; the tombstone is pushed to the cloud
            completionDao.softDelete(entry.id, System.currentTimeMillis())
            // The caller's object is marked too, so the pushed document carries isDeleted rather
            // than the old state.
            entry.isDeleted = true
            entry.lastUpdated = System.currentTimeMillis()
            pushCompletionToCloud(entry)
        }
    }

    fun getCompletionsForHabit(habitId: String): LiveData<List<CompletionEntry>> =
        completionDao.getCompletionsForHabit(habitId)

    /**
     * start and end go to the DAO unchanged; whether the bounds are inclusive depends on its
     * query.
     */
    fun getCompletionsInRange(
        habitId: String,
        start: Date,
        end: Date
    ): LiveData<List<CompletionEntry>> =
        completionDao.getCompletionsInRange(habitId, start, end)

    fun getTotalCompletionsCount(): LiveData<Int> = completionDao.getTotalCompletionsCount()

    fun getAllCompletions(): LiveData<List<CompletionEntry>> = completionDao.getAllCompletions()

    /**
     * Routine writes stay local. Unlike habits, completions and skips, routines, friends,
     * challenges, notes, blocked apps and skip credit packs are never pushed to Firestore by this
     * class.
     */
    fun insertRoutine(routine: Routine) {
        executorService.execute { routineDao.insert(routine) }
    }

    fun updateRoutine(routine: Routine) {
        executorService.execute { 
            // lastUpdated is stamped only on update; insertRoutine stores whatever value the
            // caller set.
            routine.lastUpdated = System.currentTimeMillis()
            routineDao.update(routine) 
        }
    }

    fun getRoutinesByType(type: String): LiveData<List<Routine>> =
        routineDao.getRoutinesByType(type)

    fun insertFriend(friend: Friend) {
        executorService.execute { friendDao.insert(friend) }
    }

    /**
     * Changes only the status of the row with this id, without loading the friend first.
     */
    fun updateFriendStatus(id: Int, status: String) {
        executorService.execute { friendDao.updateStatus(id, status) }
    }

    fun updateFriend(friend: Friend) {
        executorService.execute { friendDao.update(friend) }
    }

    fun deleteFriend(friend: Friend) {
        executorService.execute { friendDao.delete(friend) }
    }

    fun getAllFriends(): LiveData<List<Friend>> = friendDao.getAllFriends()

    fun getFriendsByStatus(status: String): LiveData<List<Friend>> =
        friendDao.getFriendsByStatus(status)

    /**
     * The lookup runs on the worker thread, and the callback is invoked there with the DAO's
     * result, which may be null. A null callback still runs the query.
     */
    fun getFriendByContactInfo(contact: String, callback: Consumer<Friend?>?) {
        executorService.execute {
            val friend = friendDao.getByContactInfo(contact)
            callback?.accept(friend)
        }
    }

    /**
     * Blocks the worker thread until Firebase returns the ID token, then adds it as a Bearer
     * Authorization header. Passing false lets Firebase reuse its cached token while it is still
     * valid instead of forcing a refresh. It throws when no user is signed in; every caller
     * catches that and reports failure through its callback.
     */
    private fun buildAuthenticatedRequest(builder: Request.Builder): Request {
        val user = auth.currentUser ?: throw Exception("No authenticated user")
        val tokenResult = com.google.android.gms.tasks.Tasks.await(user.getIdToken(false))
        val token = tokenResult.token
        return builder.addHeader("Authorization", "Bearer $token").build()
    }

    /**
     * Same shape as the HTTP methods below. An empty BASE_URL makes the callback answer at once,
     * on the caller's thread, with the failure value. Otherwise the request is sent on the worker
     * thread, and the callback gets response.isSuccessful, or false if anything throws, such as a
     * missing user or a network error.
     */
    fun linkAccount(userId: String, email: String, phone: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("userId", userId)
                json.put("email", email)
                json.put("phone", phone)
                // The body is the three fields as one JSON object, sent with a UTF-8 JSON content
                // type.
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/link-account")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                // execute() blocks this thread for the whole round trip. use closes the response
                // after the callback returns.
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to link account", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Any 2xx answer from GET /user counts as registered; any other status or any exception gives
     * false. The request has no body or query, so the caller is identified only by the bearer
     * token.
     */
    fun checkUserRegistration(userId: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/user")
                    .get()
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check user registration", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Sends only the contact. No local Friend row is created here, whatever the server answers.
     */
    fun inviteFriendOffline(userId: String, contact: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("friendContact", contact)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/invite")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to invite friend via API", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Expects a top-level JSON array. Each element becomes a Friend with status pending_received,
     * a missing name falls back to Unknown, and a missing contact to an empty string. The list
     * then goes to the callback, to pendingRequestsCache and to SharedPreferences, in that order.
     */
    fun fetchPendingRequests(userId: String, callback: Consumer<List<Friend>>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(emptyList())
            return
        }
        executorService.execute {
            try {
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/friends/pending")
                    .get()
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    val body = response.body
                    // On a non-2xx reply or an empty body the callback gets an empty list, while
                    // the LiveData and the stored cache keep their previous contents.
                    if (response.isSuccessful && body != null) {
                        val responseData = body.string()
                        // A reply that is not a JSON array throws here, and the catch gives the
                        // callback an empty list.
                        val json = org.json.JSONArray(responseData)
                        val friendsList = mutableListOf<Friend>()
                        for (i in 0 until json.length()) {
                            val obj = json.getJSONObject(i)
                            val name = obj.optString("name", "Unknown")
                            val contact = obj.optString("contact", "")
                            val friend = Friend(name, contact).apply { status = "pending_received" }
                            friendsList.add(friend)
                        }
                        callback?.accept(friendsList)
                        // postValue is needed because this runs on the worker thread; observers
                        // receive the list later on the main thread.
                        _pendingRequestsCache.postValue(friendsList)
                        // saveSocialCache queues a further task on the same executor, so the
                        // preferences write runs after this task finishes, not inside it.
                        saveSocialCache("pending_requests_cache", friendsList)
                    } else {
                        callback?.accept(emptyList())
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch pending requests", e)
                callback?.accept(emptyList())
            }
        }
    }

    /**
     * Merges the server's friend list into the local table. Each entry is matched by phone first,
     * then email; a matched row only has its status updated, and an unmatched entry is inserted.
     * Local friends missing from the reply are left untouched.
     */
    fun syncFriends(userId: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/friends")
                    .get()
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        val responseData = body.string()
                        val json = org.json.JSONObject(responseData)
                        // getJSONArray throws when the reply has no friends array, and the catch
                        // then reports false.
                        val friendsArray = json.getJSONArray("friends")
                        for (i in 0 until friendsArray.length()) {
                            val obj = friendsArray.getJSONObject(i)
                            val email = obj.optString("email", "")
                            val phone = obj.optString("phone", "")
                            val status = obj.optString("status", "accepted")
                            
                            // Try finding by phone or email
                            var localFriend = friendDao.getByContactInfo(phone)
                            // The phone lookup runs even when phone is empty; email is tried only
                            // when it is non-empty. An entry with only an email therefore looks up
                            // an empty contact first, then the email.
                            if (localFriend == null && email.isNotEmpty()) {
                                localFriend = friendDao.getByContactInfo(email)
                            }
                            
                            if (localFriend != null) {
                                // The row is written only when the status differs, so repeating a
                                // sync with unchanged server data causes no updates.
                                if (localFriend.status != status) {
                                    localFriend.status = status
                                    friendDao.update(localFriend)
                                }
                            } else {
                                // A new friend is named by email when there is one, otherwise by
                                // phone, while its contact prefers phone. Email e and phone p give
                                // name e and contact p; email e alone gives e for both.
                                val name = if (email.isNotEmpty()) email else phone
                                val contact = if (phone.isNotEmpty()) phone else email
                                val newFriend = Friend(name, contact)
                                newFriend.status = status
                                friendDao.insert(newFriend)
                            }
                        }
                        // Update cache after sync
                        val updatedFriends = friendDao.getAllFriendsSync()
                        // The cache is refilled from the whole local table after the merge, so it
                        // also holds friends that exist only locally.
                        _friendsCache.postValue(updatedFriends)
                        saveSocialCache("friends_list_cache", updatedFriends)
                        callback?.accept(true)
                    } else {
                        callback?.accept(false)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to sync friends", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Only reports the server's answer. The local Friend row keeps its status until syncFriends or
     * updateFriendStatus changes it.
     */
    fun acceptFriendRequest(userId: String, friendContact: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("friendContact", friendContact)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/friends/accept")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to accept friend request", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Same request shape as acceptFriendRequest, sent to the decline path; local rows are not
     * touched.
     */
    fun declineFriendRequest(userId: String, friendContact: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("friendContact", friendContact)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/friends/decline")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to decline friend request", e)
                callback?.accept(false)
            }
        }
    }

    fun insertChallenge(challenge: Challenge) {
        // The id returned by the insert is written back into the caller's object on the worker
        // thread, so it is set only some time after this call returns.
        executorService.execute { challenge.id = challengeDao.insert(challenge).toInt() }
    }

    fun updateChallenge(challenge: Challenge) {
        executorService.execute { challengeDao.update(challenge) }
    }

    fun deleteChallenge(challenge: Challenge) {
        executorService.execute { challengeDao.delete(challenge) }
    }

    fun getAllChallenges(): LiveData<List<Challenge>> = challengeDao.getAllChallenges()

    /**
     * The callback gets the server's challengeId as a string, or null on a non-2xx reply, a
     * missing or non-numeric challengeId, or any exception. The local Challenge is not updated
     * with that id.
     */
    fun createChallengeOnServer(challenge: Challenge, creatorUserId: String, callback: Consumer<String?>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(null)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("title", challenge.title)
                json.put("description", challenge.description)
                json.put("goal", challenge.goal)
                json.put("unit", challenge.unit)
                json.put("frequency", challenge.frequency)
                // durationDays is endDays when it is positive, otherwise 7: endDays 30 sends 30,
                // while endDays 0 or -1 sends 7.
                json.put("durationDays", if (challenge.endDays > 0) challenge.endDays else 7)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                // The challenge endpoint comes from BASE_URL with its /api/social text swapped for
                // /api/challenges; replace changes every occurrence of that text.
                val challengeUrl = BASE_URL.replace("/api/social", "/api/challenges")
                val requestBuilder = Request.Builder()
                    .url(challengeUrl)
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    val responseBody = response.body
                    if (response.isSuccessful && responseBody != null) {
                        val responseData = responseBody.string()
                        val obj = org.json.JSONObject(responseData)
                        // getInt throws if challengeId is absent or not numeric; the catch then
                        // hands null to the callback.
                        val serverId = obj.getInt("challengeId").toString()
                        callback?.accept(serverId)
                    } else {
                        callback?.accept(null)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to create challenge on server", e)
                callback?.accept(null)
            }
        }
    }

    /**
     * serverId is placed into the path exactly as given, between the challenge base and /invite.
     */
    fun inviteFriendToChallenge(serverId: String, friendUserId: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("friendUserId", friendUserId)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val challengeUrl = BASE_URL.replace("/api/social", "/api/challenges")
                val requestBuilder = Request.Builder()
                    .url("$challengeUrl/$serverId/invite")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to invite friend to challenge", e)
                callback?.accept(false)
            }
        }
    }

    fun joinChallenge(serverId: String, userId: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                // Posts an empty JSON object; the caller's identity comes only from the bearer
                // token.
                val body = "{}".toRequestBody("application/json; charset=utf-8".toMediaType())
                val challengeUrl = BASE_URL.replace("/api/social", "/api/challenges")
                val requestBuilder = Request.Builder()
                    .url("$challengeUrl/$serverId/join")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to join challenge", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * date is sent as the caller's string, without parsing, and value as a JSON number.
     */
    fun submitChallengeProgress(serverId: String, userId: String, date: String, value: Double, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("date", date)
                json.put("value", value)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val challengeUrl = BASE_URL.replace("/api/social", "/api/challenges")
                val requestBuilder = Request.Builder()
                    .url("$challengeUrl/$serverId/progress")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to submit challenge progress", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * The callback may be called twice. The first call, on the caller's thread, passes the cached
     * list for this serverId if there is one; the second, from the worker thread, passes the fresh
     * list, or an empty list on failure. Callers must accept repeated calls.
     */
    fun fetchLeaderboard(serverId: String, callback: Consumer<List<ChallengeParticipant>>?) {
        val cached = leaderboardCache[serverId]
        if (cached != null) {
            callback?.accept(cached)
        }
        if (BASE_URL.isEmpty()) {
            callback?.accept(emptyList())
            return
        }
        executorService.execute {
            try {
                val challengeUrl = BASE_URL.replace("/api/social", "/api/challenges")
                val requestBuilder = Request.Builder()
                    .url("$challengeUrl/$serverId/leaderboard")
                    .get()
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        val responseData = body.string()
                        // The reply must be an object holding a participants array. A missing
                        // field falls back to a default, such as an empty string or 0.0 progress.
                        val json = org.json.JSONObject(responseData)
                        val participantsArray = json.getJSONArray("participants")
                        val list = mutableListOf<ChallengeParticipant>()
                        for (i in 0 until participantsArray.length()) {
                            val obj = participantsArray.getJSONObject(i)
                            val participant = ChallengeParticipant().apply {
                                userId = obj.optString("userId", "")
                                email = obj.optString("email", "")
                                phone = obj.optString("phone", "")
                                status = obj.optString("status", "")
                                totalProgress = obj.optDouble("totalProgress", 0.0)
                                // rank falls back to the position in the reply plus one, so
                                // without rank fields the first participant is 1 and the third is
                                // 3.
                                rank = obj.optInt("rank", i + 1)
                            }
                            list.add(participant)
                        }
                        // The cache entry is replaced only after a successful parse. A
                        // ConcurrentHashMap is used because the caller's thread reads it while the
                        // worker thread writes it.
                        leaderboardCache[serverId] = list
                        callback?.accept(list)
                    } else {
                        callback?.accept(emptyList())
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch leaderboard", e)
                callback?.accept(emptyList())
            }
        }
    }

    // --- Cloud Sync Methods ---

    private fun pushHabitToCloud(habit: Habit) {
        // Skipped when no user is signed in. set replaces the whole document
        // users/{uid}/habits/{id} with the serialized habit; the call returns at once, and only
        // failures are logged.
        val user = auth.currentUser ?: return
        firestore.collection("users").document(user.uid)
            .collection("habits").document(habit.id)
            .set(habit)
            .addOnFailureListener { e -> Log.e(TAG, "Failed to push habit", e) }
    }

    private fun pushCompletionToCloud(entry: CompletionEntry) {
        val user = auth.currentUser ?: return
        firestore.collection("users").document(user.uid)
            .collection("completions").document(entry.id)
            .set(entry)
            .addOnFailureListener { e -> Log.e(TAG, "Failed to push completion", e) }
    }

    /**
     * One-time download. Every habit and completion document under the user is deserialized and
     * handed to the DAO's insert on the worker thread. The two collections are fetched
     * independently, so completions may be written before habits. Documents are written as
     * received, without comparing lastUpdated; how an existing row is treated depends on the DAO's
     * insert.
     */
    fun syncWithCloud() {
        val user = auth.currentUser ?: return
        Log.d(TAG, "Starting cloud sync...")
        
        firestore.collection("users").document(user.uid)
            .collection("habits").get()
            .addOnSuccessListener { querySnapshot ->
                executorService.execute {
                    for (doc in querySnapshot.documents) {
                        val habit = doc.toObject(Habit::class.java)
                        if (habit != null) habitDao.insert(habit)
                    }
                }
            }

        firestore.collection("users").document(user.uid)
            .collection("completions").get()
            .addOnSuccessListener { querySnapshot ->
                executorService.execute {
                    for (doc in querySnapshot.documents) {
                        val entry = doc.toObject(CompletionEntry::class.java)
                        if (entry != null) completionDao.insert(entry)
                    }
                }
            }
    }

    /**
     * Adds two snapshot listeners and keeps no handle to them, so they stay attached. Every
     * snapshot, including the first, writes every document in the collection to the database, not
     * only the changed ones. Each call adds another pair of listeners.
     */
    fun startRealtimeSync() {
        val user = auth.currentUser ?: return
        
        firestore.collection("users").document(user.uid)
            .collection("habits").addSnapshotListener { value, error ->
                if (error != null) return@addSnapshotListener
                if (value != null) {
                    executorService.execute {
                        for (doc in value.documents) {
                            val habit = doc.toObject(Habit::class.java)
                            if (habit != null) habitDao.insert(habit)
                        }
                    }
                }
            }

        firestore.collection("users").document(user.uid)
            .collection("completions").addSnapshotListener { value, error ->
                if (error != null) return@addSnapshotListener
                if (value != null) {
                    executorService.execute {
                        for (doc in value.documents) {
                            val entry = doc.toObject(CompletionEntry::class.java)
                            if (entry != null) completionDao.insert(entry)
                        }
                    }
                }
            }
    }
    
    /**
     * Sends both ids in the body to the deep-link join path and reports only whether the status
     * was 2xx.
     */
    fun joinViaDeepLink(userId: String, inviterId: String, callback: Consumer<Boolean>?) {
        if (BASE_URL.isEmpty()) {
            callback?.accept(false)
            return
        }
        executorService.execute {
            try {
                val json = org.json.JSONObject()
                json.put("userId", userId)
                json.put("inviterId", inviterId)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val requestBuilder = Request.Builder()
                    .url("$BASE_URL/friends/deep-link-join")
                    .post(body)
                val request = buildAuthenticatedRequest(requestBuilder)
                client.newCall(request).execute().use { response ->
                    callback?.accept(response.isSuccessful)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to join via deep link", e)
                callback?.accept(false)
            }
        }
    }

    /**
     * Notes are kept only locally. deleteNote passes just the id and the current time to
     * softDelete, and the caller's object is left unchanged.
     */
    fun insertNote(note: HabitNote) {
        executorService.execute {
            habitNoteDao.insert(note)
        }
    }
    
    fun updateNote(note: HabitNote) {
        executorService.execute {
            note.lastUpdated = System.currentTimeMillis()
            habitNoteDao.update(note)
        }
    }
    
    fun deleteNote(note: HabitNote) {
        executorService.execute {
            habitNoteDao.softDelete(note.id, System.currentTimeMillis())
        }
    }
    
    fun getNotesForHabit(habitId: String): LiveData<List<HabitNote>> {
        return habitNoteDao.getNotesForHabit(habitId)
    }

    fun getNoteById(noteId: String): LiveData<HabitNote?> {
        return habitNoteDao.getNoteById(noteId)
    }
    
    fun insertBlockedApp(app: BlockedApp) {
        executorService.execute {
            blockedAppDao.insert(app)
        }
    }
    
    fun deleteBlockedApp(app: BlockedApp) {
        executorService.execute {
            blockedAppDao.delete(app)
        }
    }
    
    /**
     * The delete and the inserts run in one queued task, so no other repository write lands
     * between them. The apps are inserted as given; their own habit ids are not checked against
     * habitId.
     */
    fun replaceBlockedAppsForHabit(habitId: String, apps: List<BlockedApp>) {
        executorService.execute {
            blockedAppDao.deleteAllForHabit(habitId)
            for (app in apps) {
                blockedAppDao.insert(app)
            }
        }
    }
    
    fun getBlockedAppsForHabit(habitId: String): LiveData<List<BlockedApp>> {
        return blockedAppDao.getBlockedAppsForHabit(habitId)
    }
    
    /**
     * Runs the query on the calling thread rather than the executor, so it blocks that thread
     * until the query finishes.
     */
    fun getAllBlockedAppsSync(): List<BlockedApp> {
        return blockedAppDao.getAllBlockedAppsSync()
    }

    /**
     * Declared apart from the other DAOs. Kotlin initializes properties in source order, and db is
     * already set by this point.
     */
    private val skipCreditDao: SkipCreditDao = db.skipCreditDao()

    /**
     * Skip credit packs are stored only locally. Writes are queued; reads come straight from the
     * DAO, and the Sync variant runs on the calling thread.
     */
    fun insertSkipCreditPack(pack: SkipCreditPack) = executorService.execute { skipCreditDao.insert(pack) }
    fun updateSkipCreditPack(pack: SkipCreditPack) = executorService.execute { skipCreditDao.update(pack) }
    fun getAllSkipCreditPacks(): LiveData<List<SkipCreditPack>> = skipCreditDao.getAllPacks()
    fun getActiveSkipCreditPacksSync(): List<SkipCreditPack> = skipCreditDao.getActivePacksSync()
    fun getActiveSkipCreditPacks(): LiveData<List<SkipCreditPack>> = skipCreditDao.getActivePacks()
    fun deleteSkipCreditPack(pack: SkipCreditPack) = executorService.execute { skipCreditDao.delete(pack) }

    // Habit Skip methods
    fun insertSkip(entry: HabitSkipEntry) {
        // A skip is pushed to Firestore after the local insert, while deleteSkip only deletes the
        // local row and pushes nothing.
        executorService.execute {
            habitSkipDao.insert(entry)
            pushSkipToCloud(entry)
        }
    }

    fun deleteSkip(entry: HabitSkipEntry) {
        executorService.execute {
            habitSkipDao.delete(entry)
        }
    }

    fun getSkipsForHabit(habitId: String): LiveData<List<HabitSkipEntry>> {
        return habitSkipDao.getSkipsForHabit(habitId)
    }

    fun getSkipsForHabitSync(habitId: String): List<HabitSkipEntry> {
        return habitSkipDao.getSkipsForHabitSync(habitId)
    }

    fun getAllSkips(): LiveData<List<HabitSkipEntry>> {
        return habitSkipDao.getAllSkips()
    }

    /**
     * Uses the same document scheme as habits and completions, under a skips collection and keyed
     * by the entry's id.
     */
    private fun pushSkipToCloud(entry: HabitSkipEntry) {
        val user = auth.currentUser ?: return
        firestore.collection("users").document(user.uid)
            .collection("skips").document(entry.id)
            .set(entry)
            .addOnFailureListener { e -> Log.e(TAG, "Failed to push skip", e) }
    }

    // Cached social data
    private val prefs = application.getSharedPreferences("habit_cache_prefs", Context.MODE_PRIVATE)
    /**
     * Both caches start with no value. loadSocialCache fills them at startup, and later
     * syncFriends and fetchPendingRequests refill them.
     */
    private val _friendsCache = MutableLiveData<List<Friend>>()
    val friendsCache: LiveData<List<Friend>> = _friendsCache
    private val _pendingRequestsCache = MutableLiveData<List<Friend>>()
    val pendingRequestsCache: LiveData<List<Friend>> = _pendingRequestsCache
    private val leaderboardCache = ConcurrentHashMap<String, List<ChallengeParticipant>>()

    /**
     * One client is reused for every request made by this repository.
     */
    private val client: OkHttpClient = OkHttpClient()

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below prefs and the two cache fields that loadSocialCache uses.
     */
    init {
        loadSocialCache()
    }

    /**
     * Restores both cached lists from SharedPreferences on the worker thread; a missing key leaves
     * that LiveData without a value. Each element needs name and contact, while status falls back
     * to accepted or pending_received. Both lists share one try, so a malformed friends entry also
     * skips the pending list.
     */
    private fun loadSocialCache() {
        executorService.execute {
            try {
                val friendsJson = prefs.getString("friends_list_cache", null)
                if (friendsJson != null) {
                    val arr = org.json.JSONArray(friendsJson)
                    val list = mutableListOf<Friend>()
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        val name = obj.getString("name")
                        val contact = obj.getString("contact")
                        list.add(Friend(name, contact).apply { status = obj.optString("status", "accepted") })
                    }
                    _friendsCache.postValue(list)
                }
                val pendingJson = prefs.getString("pending_requests_cache", null)
                if (pendingJson != null) {
                    val arr = org.json.JSONArray(pendingJson)
                    val list = mutableListOf<Friend>()
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        val name = obj.getString("name")
                        val contact = obj.getString("contact")
                        list.add(Friend(name, contact).apply { status = obj.optString("status", "pending_received") })
                    }
                    _pendingRequestsCache.postValue(list)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load social cache", e)
            }
        }
    }

    /**
     * Writes the list under the given key as a JSON array of objects with name, contact and
     * status, the same format loadSocialCache reads back. apply stores it asynchronously.
     */
    private fun saveSocialCache(key: String, list: List<Friend>) {
        executorService.execute {
            try {
                val arr = org.json.JSONArray()
                for (f in list) {
                    val obj = org.json.JSONObject()
                    obj.put("name", f.name)
                    obj.put("contact", f.contactInfo)
                    obj.put("status", f.status)
                    arr.put(obj)
                }
                prefs.edit().putString(key, arr.toString()).apply()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save social cache: $key", e)
            }
        }
    }

    companion object {
        private const val TAG = "HabitRepository"

        /**
         * Volatile together with the re-check inside synchronized means getInstance builds at most
         * one repository, even when several threads call it at once.
         */
        @Volatile
        private var instance: HabitRepository? = null
        // The server is https://api-host.example unless the habitify.api.base setting names another.
        private val BASE_URL: String get() = System.getProperty("habitify.api.base", "https://api-host.example") + "/api/social"

        @JvmStatic
        fun getInstance(application: Application): HabitRepository {
            // Seeding is queued only when the instance is first built, after the cache load the
            // constructor already queued.
            return instance ?: synchronized(this) {
                instance ?: HabitRepository(application).also { 
                    instance = it 
                    it.seedPrebuiltChallenges()
                }
            }
        }
    }
}
