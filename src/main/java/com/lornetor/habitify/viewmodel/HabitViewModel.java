/*
 * Acts as the single entry point through which screens reach habit, completion, routine, friend,
 * challenge, note, blocked-app, skip and skip-credit data, mostly by handing each call straight to
 * HabitRepository. On construction it refreshes the monthly skip allowance in the background. It
 * then subscribes, until it is cleared, to all completions, so every change re-runs the achievement
 * check, and to the active credit total, so a synchronous cached count stays current. Newly unlocked
 * achievements reach the UI through a one-shot event. Credit consumption and skip insertion are
 * chained on a worker thread, and the outcome is handed back on the main thread.
 */
package com.lornetor.habitify.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.lornetor.habitify.data.model.Achievement;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.badges.AchievementManager;
import com.lornetor.habitify.ui.badges.UserStatsManager;
import com.lornetor.habitify.utils.SingleLiveEvent;
import com.lornetor.habitify.utils.SkipCreditManager;

import java.util.List;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

public class HabitViewModel extends AndroidViewModel {

    private HabitRepository repository;
    private LiveData<List<Habit>> allHabits;
    private LiveData<List<CompletionEntry>> allCompletions;
    private LiveData<Integer> creditCount;
    private final Observer<Object> achievementCheck = changed -> checkAchievements();
    private final Observer<Integer> creditCache = count -> {
        if (count != null) cachedCreditCount = count;
    };

    private final SkipCreditManager skipCreditManager;

    public HabitViewModel(Application application) {
        super(application);
        // The repository and credit manager come from getInstance, whereas UserStatsManager is
        // constructed fresh for each view model.
        repository = HabitRepository.getInstance(application);
        skipCreditManager = SkipCreditManager.getInstance(application);
        // userStatsManager is a final field declared further down without an initializer, so it
        // must be assigned here in the constructor; Java allows this regardless of where the
        // declaration sits.
        userStatsManager = new UserStatsManager(application);
        // This only queues work on a new single-thread executor, so the constructor does not wait
        // for the allowance refresh before fetching the LiveData sources below.
        refreshMonthlyAllowance();
        allHabits = repository.getAllHabits();
        allCompletions = repository.getAllCompletions();
        // observeForever keeps this observer active without a lifecycle owner, so every emission
        // of the completion list, including the first one after load, triggers checkAchievements.
        // The emitted list itself is ignored because the check rereads both LiveData values.
        allCompletions.observeForever(achievementCheck);
        // The habits may load after the completions; their arrival runs the first check then.
        allHabits.observeForever(achievementCheck);
        // getAvailableCreditsCount builds a new mapped LiveData, and only this observer keeps the
        // mapping running. Each non-null total is copied into cachedCreditCount for
        // getAvailableCreditsCountSync, while a null total leaves the previous count in place.
        creditCount = getAvailableCreditsCount();
        creditCount.observeForever(creditCache);
    }

    /** The forever observers end with the view model, so a finished screen's model is not kept. */
    @Override
    protected void onCleared() {
        allCompletions.removeObserver(achievementCheck);
        allHabits.removeObserver(achievementCheck);
        creditCount.removeObserver(creditCache);
    }

    /**
     * Field initializers run after super() and before the constructor body, so this event exists
     * before the completions observer set up in the constructor can first fire.
     */
    private SingleLiveEvent<Achievement> unlockedAchievementEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Achievement> getUnlockedAchievementEvent() {
        return unlockedAchievementEvent;
    }

    /**
     * Works from whatever allHabits and allCompletions last held at the moment the worker runs. If
     * either is still null, nothing is checked, and the next emission of either tries again.
     * Each achievement that AchievementManager reports as newly unlocked is posted as a separate
     * postValue call, which is safe from this non-main thread.
     */
    private void checkAchievements() {
        // Run on background thread; newly unlocked achievements are posted as events
        Executors.newSingleThreadExecutor().execute(() -> {
             List<Habit> habits = allHabits.getValue();
             List<CompletionEntry> completions = allCompletions.getValue();
             if (habits != null && completions != null) {
                 List<Achievement> newUnlocks = AchievementManager.checkAndUnlockAchievements(getApplication(), habits, completions);
                 for (Achievement a : newUnlocks) {
                     unlockedAchievementEvent.postValue(a);
                 }
             }
        });
    }
    /**
     * Assigned once in the constructor; insertCompletion is its only user in this class.
     */
    private final UserStatsManager userStatsManager;

    public void insert(Habit habit) {
        repository.insertHabit(habit);
    }

    public void update(Habit habit) {
        repository.updateHabit(habit);
    }

    public void delete(Habit habit) {
        repository.deleteHabit(habit);
    }

    /**
     * Returns the LiveData captured in the constructor, the same instance the achievement check
     * reads from.
     */
    public LiveData<List<Habit>> getAllHabits() {
        return allHabits;
    }

    public LiveData<Habit> getHabitById(String id) {
        return repository.getHabitById(id);
    }

    public LiveData<Habit> getHabitByName(String name) {
        return repository.getHabitByName(name);
    }

    /**
     * The finished-habits counter rises once per call, before the repository call. deleteCompletion
     * does not touch the stats, so removing an entry later does not lower the count.
     */
    public void insertCompletion(CompletionEntry entry) {
        // Counted first, so the achievement check that the new row starts sees it.
        userStatsManager.incrementTotalHabitsFinished();
        repository.insertCompletion(entry);
        // Update user stats
        Executors.newSingleThreadExecutor().execute(() -> {
             // Get current streak for this habit to update overall best
             LiveData<Habit> habitLd = repository.getHabitById(entry.getHabitId());
             Habit h = habitLd.getValue(); // Only non-null if the LiveData already holds a value
             if (h != null) {
                 // updateOverallBestStreak receives the streak as stored on the Habit object when
                 // it is read here.
                 userStatsManager.updateOverallBestStreak(h.getCurrentStreak());
             }
        });
    }

    public void deleteCompletion(CompletionEntry entry) {
        repository.deleteCompletion(entry);
    }

    public LiveData<List<CompletionEntry>> getCompletionsForHabit(String habitId) {
        return repository.getCompletionsForHabit(habitId);
    }

    public LiveData<Integer> getTotalHabitsCount() {
        return repository.getTotalHabitsCount();
    }

    public LiveData<Integer> getTotalCompletionsCount() {
        return repository.getTotalCompletionsCount();
    }

    public LiveData<List<CompletionEntry>> getCompletionsInRange(String habitId, java.util.Date startDate, java.util.Date endDate) {
        return repository.getCompletionsInRange(habitId, startDate, endDate);
    }

    /**
     * Asks the repository again on each call rather than returning the allCompletions field that
     * feeds the achievement check.
     */
    public LiveData<List<CompletionEntry>> getAllCompletions() {
        return repository.getAllCompletions();
    }

    public void syncWithCloud() {
        repository.syncWithCloud();
    }

    public void startRealtimeSync() {
        repository.startRealtimeSync();
    }

    // Routine methods
    public void insertRoutine(com.lornetor.habitify.data.model.Routine routine) {
        repository.insertRoutine(routine);
    }

    public void updateRoutine(com.lornetor.habitify.data.model.Routine routine) {
        repository.updateRoutine(routine);
    }
    
    public LiveData<List<com.lornetor.habitify.data.model.Routine>> getRoutinesByType(String type) {
        return repository.getRoutinesByType(type);
    }

    // Friend methods
    public void insertFriend(com.lornetor.habitify.data.model.Friend friend) {
        repository.insertFriend(friend);
    }
    
    public void deleteFriend(com.lornetor.habitify.data.model.Friend friend) {
        repository.deleteFriend(friend);
    }
    
    public LiveData<List<com.lornetor.habitify.data.model.Friend>> getAllFriends() {
        return repository.getAllFriends();
    }
    
    public LiveData<List<com.lornetor.habitify.data.model.Friend>> getFriendsByStatus(String status) {
        return repository.getFriendsByStatus(status);
    }

    public LiveData<List<com.lornetor.habitify.data.model.Friend>> getFriendsCache() {
        return repository.getFriendsCache();
    }

    public LiveData<List<com.lornetor.habitify.data.model.Friend>> getPendingRequestsCache() {
        return repository.getPendingRequestsCache();
    }

    public void updateFriendStatus(int id, String status) {
        repository.updateFriendStatus(id, status);
    }

    public void updateFriend(com.lornetor.habitify.data.model.Friend friend) {
        repository.updateFriend(friend);
    }
    
    /**
     * These friend and challenge operations give their result through the callback rather than a
     * return value or LiveData.
     */
    public void getFriendByContactInfo(String contactInfo, java.util.function.Consumer<com.lornetor.habitify.data.model.Friend> callback) {
        repository.getFriendByContactInfo(contactInfo, callback);
    }
    
    public void linkAccount(String localUserId, String email, String phone, java.util.function.Consumer<Boolean> callback) {
        repository.linkAccount(localUserId, email, phone, callback);
    }
    
    public void inviteFriendOffline(String localUserId, String targetContactInfo, java.util.function.Consumer<Boolean> callback) {
        repository.inviteFriendOffline(localUserId, targetContactInfo, callback);
    }
    
    public void fetchPendingRequests(String localUserId, java.util.function.Consumer<java.util.List<com.lornetor.habitify.data.model.Friend>> callback) {
        repository.fetchPendingRequests(localUserId, callback);
    }

    /**
     * Passes null as the callback, so the caller gets no result from this call.
     */
    public void triggerFetchPendingRequests(String localUserId) {
        repository.fetchPendingRequests(localUserId, null);
    }
    
    public void syncFriends(String localUserId, java.util.function.Consumer<Boolean> callback) {
        repository.syncFriends(localUserId, callback);
    }

    /**
     * Same null-callback form as triggerFetchPendingRequests, for friend sync.
     */
    public void triggerSyncFriends(String localUserId) {
        repository.syncFriends(localUserId, null);
    }
    
    public void acceptFriendRequest(String localUserId, String requestContactInfo, java.util.function.Consumer<Boolean> callback) {
        repository.acceptFriendRequest(localUserId, requestContactInfo, callback);
    }

    public void declineFriendRequest(String localUserId, String requestContactInfo, java.util.function.Consumer<Boolean> callback) {
        repository.declineFriendRequest(localUserId, requestContactInfo, callback);
    }

    public void joinViaDeepLink(String localUserId, String inviterId, java.util.function.Consumer<Boolean> callback) {
        repository.joinViaDeepLink(localUserId, inviterId, callback);
    }

    public void insertChallenge(com.lornetor.habitify.data.model.Challenge challenge) {
        repository.insertChallenge(challenge);
    }

    public void updateChallenge(com.lornetor.habitify.data.model.Challenge challenge) {
        repository.updateChallenge(challenge);
    }

    public void deleteChallenge(com.lornetor.habitify.data.model.Challenge challenge) {
        repository.deleteChallenge(challenge);
    }

    public LiveData<List<com.lornetor.habitify.data.model.Challenge>> getAllChallenges() {
        return repository.getAllChallenges();
    }

    public void createChallengeOnServer(com.lornetor.habitify.data.model.Challenge challenge, String creatorUserId, java.util.function.Consumer<String> callback) {
        repository.createChallengeOnServer(challenge, creatorUserId, callback);
    }

    public void inviteFriendToChallenge(String serverChallengeId, String friendUserId, java.util.function.Consumer<Boolean> callback) {
        repository.inviteFriendToChallenge(serverChallengeId, friendUserId, callback);
    }

    public void joinChallenge(String serverChallengeId, String userId, java.util.function.Consumer<Boolean> callback) {
        repository.joinChallenge(serverChallengeId, userId, callback);
    }

    public void submitChallengeProgress(String serverChallengeId, String userId, String date, double currentValue, java.util.function.Consumer<Boolean> callback) {
        repository.submitChallengeProgress(serverChallengeId, userId, date, currentValue, callback);
    }

    public void fetchLeaderboard(String serverChallengeId, java.util.function.Consumer<java.util.List<com.lornetor.habitify.data.model.ChallengeParticipant>> callback) {
        repository.fetchLeaderboard(serverChallengeId, callback);
    }
    
    public void insertNote(com.lornetor.habitify.data.model.HabitNote note) {
        repository.insertNote(note);
    }
    
    public void updateNote(com.lornetor.habitify.data.model.HabitNote note) {
        repository.updateNote(note);
    }
    
    public void deleteNote(com.lornetor.habitify.data.model.HabitNote note) {
        repository.deleteNote(note);
    }
    
    public LiveData<List<com.lornetor.habitify.data.model.HabitNote>> getNotesForHabit(String habitId) {
        return repository.getNotesForHabit(habitId);
    }
    
    public LiveData<com.lornetor.habitify.data.model.HabitNote> getNoteById(String noteId) {
        return repository.getNoteById(noteId);
    }
    public void replaceBlockedAppsForHabit(String habitId, List<com.lornetor.habitify.data.model.BlockedApp> apps) {
        repository.replaceBlockedAppsForHabit(habitId, apps);
    }
    
    public LiveData<List<com.lornetor.habitify.data.model.BlockedApp>> getBlockedAppsForHabit(String habitId) {
        return repository.getBlockedAppsForHabit(habitId);
    }

    // ===== SKIP FEATURE =====

    public void insertSkip(com.lornetor.habitify.data.model.HabitSkipEntry skip) {
        repository.insertSkip(skip);
    }

    public void deleteSkip(com.lornetor.habitify.data.model.HabitSkipEntry skip) {
        repository.deleteSkip(skip);
    }

    public LiveData<List<com.lornetor.habitify.data.model.HabitSkipEntry>> getSkipsForHabit(String habitId) {
        return repository.getSkipsForHabit(habitId);
    }

    public LiveData<List<com.lornetor.habitify.data.model.HabitSkipEntry>> getAllSkips() {
        return repository.getAllSkips();
    }

    // ===== SKIP CREDITS =====

    public void refreshMonthlyAllowance() {
        // Each call starts a new single-thread executor, so the refresh never blocks the caller,
        // including the constructor.
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(() ->
                skipCreditManager.refreshMonthlyAllowance());
    }

    public LiveData<List<com.lornetor.habitify.data.model.SkipCreditPack>> getAllSkipCreditPacks() {
        return repository.getAllSkipCreditPacks();
    }

    /**
     * volatile because the main-thread observer writes it and getAvailableCreditsCountSync may
     * read it from any thread; it stays 0 until the first non-null total arrives.
     */
    private volatile int cachedCreditCount = 0;

    /** Returns the last known credit count (0 until the observer set up in the constructor delivers a value). */
    public int getAvailableCreditsCountSync() {
        return cachedCreditCount;
    }

    /** Consumes one skip credit synchronously. Returns false if none available. */
    public boolean consumeSkipCredit() {
        // Runs consumeCredit on the calling thread and inserts no skip record; skipHabitWithCredit
        // pairs the two steps.
        return skipCreditManager.consumeCredit();
    }

    /** Adds purchased credits on a background thread. */
    public void purchaseCredits(int quantity, int validityMonths) {
        // quantity and validityMonths are passed through unchecked, and the caller gets no
        // completion signal. cachedCreditCount changes only once the active-packs LiveData emits
        // again.
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(() ->
                skipCreditManager.addPurchasedCredits(quantity, validityMonths));
    }

    /**
     * Consumes one skip credit and, if one was available, inserts a skip record.
     * isSuccess receives true on the main thread if the skip was granted, false if no credit remained.
     */
    public void skipHabitWithCredit(String habitId, java.util.Date date,
                                    java.util.function.Consumer<Boolean> isSuccess) {
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(() -> {
            // The credit is taken before the skip is built, so a skip record is inserted only when
            // consumeCredit returned true.
            boolean consumed = skipCreditManager.consumeCredit();
            if (consumed) {
                com.lornetor.habitify.data.model.HabitSkipEntry skip =
                        new com.lornetor.habitify.data.model.HabitSkipEntry(habitId, date);
                insertSkip(skip);
            }
            // A null callback is allowed, and the result is then dropped. Posting through a
            // main-looper Handler lets the callback touch views.
            if (isSuccess != null) {
                new android.os.Handler(android.os.Looper.getMainLooper())
                        .post(() -> isSuccess.accept(consumed));
            }
        });
    }

    /** Returns LiveData for the sum of remaining credits across all active packs. */
    public LiveData<Integer> getAvailableCreditsCount() {
        // Each call returns a new mapped LiveData over the repository's active packs, summing the
        // remaining amounts of packs that are still valid. For example, a pack with 3 remaining
        // and no expiry plus a pack with 2 remaining whose expiry has passed give 3. A null list
        // gives 0.
        return Transformations.map(repository.getActiveSkipCreditPacks(),
                (Function1<java.util.List<com.lornetor.habitify.data.model.SkipCreditPack>, Integer>) packs -> {
            int total = 0;
            if (packs != null) {
                long now = System.currentTimeMillis();
                for (com.lornetor.habitify.data.model.SkipCreditPack pack : packs) {
                    // getExpiryDate is compared with currentTimeMillis, so it holds epoch
                    // milliseconds, and null means the pack never expires. The comparison runs
                    // only when the source emits, so a pack that passes its expiry in between
                    // keeps counting until the next emission.
                    if (pack.getExpiryDate() == null || pack.getExpiryDate() > now) {
                        total += pack.getRemainingAmount();
                    }
                }
            }
            return total;
        });
    }
}
