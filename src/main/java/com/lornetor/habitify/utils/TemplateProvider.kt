/*
 * Builds a fixed, in-code catalogue of habit categories and the habit templates offered under
 * each, and searches that catalogue by text. getAllCategories builds the category list.
 * getTemplatesForCategory maps a category name to its templates by exact string comparison.
 * searchAllTemplates walks the categories in list order, asks getTemplatesForCategory for each
 * one's templates and filters them by substring. The only link between the two lists is the
 * category name string, so renaming a category in one place but not the other sends it to the
 * fallback list. Nothing is cached: every call builds new lists and template objects, so no state
 * carries over between calls.
 */
package com.lornetor.habitify.utils

import com.lornetor.habitify.R
import com.lornetor.habitify.data.model.HabitCategory
import com.lornetor.habitify.data.model.HabitTemplate

object TemplateProvider {

    /**
     * Returns the list of all habit categories.
     */
    @JvmStatic
    fun getAllCategories(): List<HabitCategory> {
        // There are sixteen categories, and searchAllTemplates visits them in this order, so its
        // results follow it too. The second strings here are the same sixteen strings used as when
        // labels in getTemplatesForCategory, so passing one of them there returns that category's
        // own list instead of the fallback. The fourth argument is a signed Int constant that
        // several categories share: Gain self-discipline and Stronger mind both pass -1092784, and
        // Stay connected and Budget money both pass -13784. listOf returns a read-only list,
        // rebuilt on every call.
        return listOf(
            HabitCategory(R.drawable.ic_prepare_tomorrows_to_do_list, "Essential habits", "Refresh your life with simple acts", -278483),
            HabitCategory(R.drawable.ic_food_svg, "Eat & drink healthily", "Stay healthy with daily intakes", -14043402),
            HabitCategory(R.drawable.ic_walking, "Keep active & get fit", "Sweat never lies", -10044566),
            HabitCategory(R.drawable.ic_yoga, "Ease stress", "Your efforts deserve a break", -8497214),
            HabitCategory(R.drawable.ic_block_screen_time, "Gain self-discipline", "Let yourself manage yourself", -1092784),
            HabitCategory(R.drawable.ic_have_breakfast, "Good morning", "In the morning light, do what's right", -22746),
            HabitCategory(R.drawable.ic_sleep_over_8h, "Before sleep routine", "May your dream be sweet tonight", -10720320),
            HabitCategory(R.drawable.ic_set_small_goals, "Master productivity", "Be strategic with your efforts and time", -14776091),
            HabitCategory(R.drawable.ic_clean_as_you_go, "Tidy life", "Everything has its own place", -11677471),
            HabitCategory(R.drawable.ic_workout, "Leisure moments", "Live your life to the max", -11751600),
            HabitCategory(R.drawable.ic_spend_one_on_one_time, "Stay connected", "Caring and sharing", -13784),
            HabitCategory(R.drawable.explore_self, "Explore your new self", "Discover your inner unknowns", -7617718),
            HabitCategory(R.drawable.ic_mindpower, "Stronger mind", "What doesn't kill you makes you stronger", -1092784),
            HabitCategory(R.drawable.interesting_person, "Be an interesting person", "End boring and start charming", -14043402),
            HabitCategory(R.drawable.ic_budget, "Budget money", "Give every dollar a job", -13784),
            HabitCategory(R.drawable.ic_petdog, "Treasure pet time", "Love to be needed", -36797)
        )
    }

    /**
     * Returns the template list for the given category name.
     */
    @JvmStatic
    fun getTemplatesForCategory(category: String?): List<HabitTemplate> {
        // The list is filled here and then returned typed as List. A new one is made on every
        // call, so one caller's result never aliases another's.
        val templates: MutableList<HabitTemplate> = ArrayList()
        // A null category skips the when entirely and leaves the list empty. The isEmpty check
        // below turns that into the fallback list, so null never throws here.
        if (category != null) {
            // Matching is String equality, so it is exact and case-sensitive, with no trimming.
            // "Keep active & get fit" selects the fitness list, while "keep active & get fit" or a
            // copy with a trailing space matches no label. There is no else branch, so an
            // unmatched name adds nothing and falls through to the fallback.
            when (category) {
                "Keep active & get fit" -> {
                    // The first five entries here have the same icon, name and description as the
                    // fallback list at the end, so a fallback result looks like the start of this
                    // category. These entries are built with three arguments, while most later
                    // branches pass false as a fourth. The same habit can therefore carry a
                    // different fourth value depending on which branch produced it.
                    templates.add(HabitTemplate(R.drawable.ic_walking, "Walking", "Strengthen muscles and lighten the mood"))
                    templates.add(HabitTemplate(R.drawable.ic_run, "Running", "Faster and further"))
                    templates.add(HabitTemplate(R.drawable.ic_swimming, "Swimming", "Activate full body without sweat"))
                    templates.add(HabitTemplate(R.drawable.ic_stretching, "Stretching", "Release tension & stress"))
                    templates.add(HabitTemplate(R.drawable.ic_yoga, "Yoga", "Calming and smoothing"))
                    templates.add(HabitTemplate(R.drawable.ic_workout, "Workout", "Move your body and enjoy burning fat"))
                    templates.add(HabitTemplate(R.drawable.ic_block_screen_time, "Block screen time", "Lock screen and glue attention"))
                    templates.add(HabitTemplate(R.drawable.ic_sleep_over_8h, "Sleep over 8h", "Enough time for sweet dreams"))
                    templates.add(HabitTemplate(R.drawable.ic_maintain_good_posture, "Maintain good posture", "A simple way to instantly be more confident"))
                    templates.add(HabitTemplate(R.drawable.ic_quit_smoking, "Quit smoking", "Don't have 'just one'"))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Wash hands", "Keep fingers away from bacteria"))
                    templates.add(HabitTemplate(R.drawable.ic_water_glass, "Drink 8 cups of water", "Keep your body hydrated"))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Achieve your ideal weight", "You look different today"))
                    templates.add(HabitTemplate(R.drawable.ic_sun_afternoon, "Enjoy outdoors", "Embrace nature in your busy life"))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Hiking", "Find your trail to embrace nature"))
                }
                "Eat & drink healthily" -> {
                    templates.add(HabitTemplate(R.drawable.ic_sugar_blood, "Go sugar-free", "See your body change with being sugar-free"))
                    templates.add(HabitTemplate(R.drawable.ic_no_coffee, "Limit caffeine intake", "Replace with other healthy choices"))
                    templates.add(HabitTemplate(R.drawable.no_alchool_svgrepo_com, "No alcohol", "Life is way better without alcohol"))
                    templates.add(HabitTemplate(R.drawable.ic_junk_food, "No fried food", "An easy way to lose fat"))
                    templates.add(HabitTemplate(R.drawable.ic_fasting, "Intermittent fasting", "Your stomach needs a little rest"))
                    templates.add(HabitTemplate(R.drawable.ic_vegetables, "Take greens & fruits", "Don't forget the natural snacks"))
                    templates.add(HabitTemplate(R.drawable.ic_have_breakfast, "Have breakfast", "Wake up your body with energy"))
                    // "Drink 8 cups of water" also appears, with the same icon and text, in the
                    // fitness and essential branches. getTemplatesForCategory keeps every copy;
                    // only searchAllTemplates collapses them by name.
                    templates.add(HabitTemplate(R.drawable.ic_water_glass, "Drink 8 cups of water", "Keep your body hydrated"))
                    templates.add(HabitTemplate(R.drawable.ic_dental_floss, "Floss after eating", "Look presentable and smile confidently"))
                    templates.add(HabitTemplate(R.drawable.ic_supplement, "Take vitamins", "Supplement with some 'magic bullets'"))
                    templates.add(HabitTemplate(R.drawable.ic_food_svg, "Have a healthy meal", "The right mix of foods for optimal nutrition"))
                }
                "Essential habits" -> {
                    // The explicit false here sits beside the three-argument "Drink 8 cups of
                    // water" and "Walking" entries lower in the same branch, so one category can
                    // mix both forms.
                    templates.add(HabitTemplate(R.drawable.ic_mini_goals, "Set small goals", "Make goals more specific", false))
                    templates.add(HabitTemplate(R.drawable.ic_task_list, "Prepare tomorrow's to-do list", "Make your time visible and countable", false))
                    templates.add(HabitTemplate(R.drawable.ic_vegetables, "Take greens & fruits", "Don't forget the natural snacks", false))
                    templates.add(HabitTemplate(R.drawable.ic_water_glass, "Drink 8 cups of water", "Keep your body hydrated"))
                    templates.add(HabitTemplate(R.drawable.ic_walking, "Walking", "Strengthen muscles and lighten the mood"))
                    templates.add(HabitTemplate(R.drawable.ic_workout, "Workout", "Move your body and enjoy burning fat"))
                    templates.add(HabitTemplate(R.drawable.ic_sleep_over_8h, "Sleep over 8h", "Enough time for sweet dreams"))
                    templates.add(HabitTemplate(R.drawable.ic_spend_one_on_one_time, "Spend one-on-one time", "Quality time deepens love", false))
                    templates.add(HabitTemplate(R.drawable.ic_smartphone_spending, "Track spending", "Know where your money goes", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Clean as you go", "Make it as part of your daily routine", false))
                }
                "Ease stress" -> {
                    templates.add(HabitTemplate(R.drawable.ic_meditation, "Practice meditation", "Connect with your inner peace"))
                    templates.add(HabitTemplate(R.drawable.baseline_self_improvement_24, "Practice breathing", "Calm yourself from every in and out"))
                    templates.add(HabitTemplate(R.drawable.ic_reading, "Reading", "Never enough books"))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Keep a journal", "Know yourself better through writing"))
                    templates.add(HabitTemplate(R.drawable.ic_stretching, "Stretching", "Release tension & stress"))
                    templates.add(HabitTemplate(R.drawable.ic_yoga, "Yoga", "Calming and smoothing"))
                    templates.add(HabitTemplate(R.drawable.ic_sleep_over_8h, "Sleep over 8h", "Enough time for sweet dreams"))
                    templates.add(HabitTemplate(R.drawable.ic_sun_afternoon, "Enjoy outdoors", "Embrace nature in your busy life"))
                    templates.add(HabitTemplate(R.drawable.ic_palette, "Pick a smell that eases you", "Seek fancy scents for stress relief"))
                    templates.add(HabitTemplate(R.drawable.ic_close, "Brain dump", "Manage anxiety and 'over thinking'"))
                }
                "Master productivity" -> {
                    templates.add(HabitTemplate(R.drawable.ic_mini_goals, "Set small goals", "Make goals more specific", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Work with white noise", "A scientific way to overcome distraction", false))
                    templates.add(HabitTemplate(R.drawable.ic_task_list, "Prepare tomorrow's to-do list", "Make your time visible and countable", false))
                    templates.add(HabitTemplate(R.drawable.ic_check_circle, "Get things done", "Never put off until tomorrow", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Clean up workspace", "Less mess equals less stress", false))
                    templates.add(HabitTemplate(R.drawable.ic_block_screen_time, "Block screen time", "Lock screen and glue attention", false))
                    templates.add(HabitTemplate(R.drawable.ic_sleep, "Get up early", "Shine before the sun does", false))
                    templates.add(HabitTemplate(R.drawable.ic_notification, "Check all unread", "Zero your inbox", false))
                }
                "Gain self-discipline" -> {
                    templates.add(HabitTemplate(R.drawable.ic_block_screen_time, "Block screen time", "Lock screen and glue attention", false))
                    templates.add(HabitTemplate(R.drawable.ic_block, "No emotional spending", "Distinguish your needs and wants", false))
                    // This entry has the same name and description as the one in "Eat & drink
                    // healthily", but a different icon (ic_go_sugar_free instead of
                    // ic_sugar_blood) and an explicit false. searchAllTemplates keeps the first
                    // template per name and visits "Eat & drink healthily" earlier. A search for
                    // "sugar" therefore returns only the ic_sugar_blood version.
                    templates.add(HabitTemplate(R.drawable.ic_go_sugar_free, "Go sugar-free", "See your body change with being sugar-free", false))
                    templates.add(HabitTemplate(R.drawable.no_alchool_svgrepo_com, "No alcohol", "Life is way better without alcohol", false))
                    templates.add(HabitTemplate(R.drawable.ic_no_coffee, "Limit caffeine intake", "Replace with other healthy choices", false))
                    templates.add(HabitTemplate(R.drawable.ic_quit_smoking, "Quit smoking", "Don't have 'just one'", false))
                    templates.add(HabitTemplate(R.drawable.ic_junk_food, "No fried food", "An easy way to lose fat", false))
                    templates.add(HabitTemplate(R.drawable.ic_block, "No excessive game time", "Winners don't just exist in games", false))
                }
                "Good morning" -> {
                    templates.add(HabitTemplate(R.drawable.ic_sleep, "Get up early", "Shine before the sun does", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Dress up", "A good look lights up your day", false))
                    templates.add(HabitTemplate(R.drawable.ic_have_breakfast, "Have breakfast", "Wake up your body with energy", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Make the bed", "Clean your bed, clear your mind", false))
                    templates.add(HabitTemplate(R.drawable.ic_fire, "Empty trash", "Leave home with no mess", false))
                    // The backslash escapes put literal double-quote characters around the name,
                    // so it is stored and shown with the quotes. A search for "you're" still
                    // matches, because the quotes are only extra characters around that substring.
                    // The same quoted name recurs in Stronger mind and Explore your new self.
                    templates.add(HabitTemplate(R.drawable.ic_person, "\"You're the best\"", "Say it to yourself when waking up", false))
                    templates.add(HabitTemplate(R.drawable.explore_self, "Warm up", "A natural morning pick-me-up", false))
                }
                "Before sleep routine" -> {
                    templates.add(HabitTemplate(R.drawable.ic_food_svg, "Stop eating before bed", "Your stomach also needs a good sleep", false))
                    // This is the only three-argument entry in this branch; every other entry
                    // passes false.
                    templates.add(HabitTemplate(R.drawable.ic_sleep, "Go to bed early", "Early to bed, early to rise"))
                    templates.add(HabitTemplate(R.drawable.ic_stretching, "Stretching", "Release tension & stress", false))
                    templates.add(HabitTemplate(R.drawable.ic_meditation, "Practice meditation", "Connect with your inner peace", false))
                    templates.add(HabitTemplate(R.drawable.baseline_self_improvement_24, "Practice breathing", "Calm yourself from every in and out", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Keep a journal", "Know yourself better through writing", false))
                    templates.add(HabitTemplate(R.drawable.ic_reading, "Reading", "Never enough books", false))
                    templates.add(HabitTemplate(R.drawable.ic_bath_, "Take a bath", "Feel the healing power of a warm bath", false))
                    templates.add(HabitTemplate(R.drawable.ic_water_glass, "Drink hot milk", "The catalyst for sweet dreams", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Sleep sound & music", "Help brain to hit its inner snooze button", false))
                }
                "Tidy life" -> {
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Deep cleaning", "Clean every corner of your home", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Fast clean-up", "Tidy your space in just minutes", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Make the bed", "Clean your bed, clear your mind", false))
                    templates.add(HabitTemplate(R.drawable.ic_fire, "Empty trash", "Leave home with no mess", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Do dishes immediately", "Keep dishes clean, not in the sink", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Clean as you go", "Make it as part of your daily routine", false))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Gardening", "Work on your green wonderland", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Do your laundry", "Get smells and stains out", false))
                    templates.add(HabitTemplate(R.drawable.ic_home, "Refresh fridge", "Organize it before anything spoils", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Make donations", "What you don't want may be what others need", false))
                    templates.add(HabitTemplate(R.drawable.ic_clean_as_you_go, "Clean up workspace", "Less mess equals less stress", false))
                }
                "Leisure moments" -> {
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Watch a movie", "Get yourself a film therapy", false))
                    templates.add(HabitTemplate(R.drawable.ic_palette, "Practice a hobby", "Fill your time, life won't pass you by", false))
                    templates.add(HabitTemplate(R.drawable.ic_language, "Learn a new language", "Deepen your connection to other cultures", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Learn a new musical instrument", "Run your fingers through your soul", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Board games with friends", "More than just fun and games", false))
                    templates.add(HabitTemplate(R.drawable.ic_palette, "Draw/paint something", "Find your inner van Gogh", false))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Take a photo", "Record it as lifetime memories", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Time for self-care", "Take time to nourish your body properly", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "DIY", "Boost your creativity", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Enjoy podcasts", "Pick an episode you get hooked", false))
                    templates.add(HabitTemplate(R.drawable.ic_reading, "Reading", "Never enough books", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Publish a new post", "Each moment is worth sharing", false))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Video call", "Face-to-face regardless of distance", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Karaoke", "Singing time is bonding time", false))
                }
                "Stay connected" -> {
                    templates.add(HabitTemplate(R.drawable.ic_person, "Say 'thank you'", "Begin each day with a grateful heart", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Greet with a smile", "Learn the universal language of kindness", false))
                    templates.add(HabitTemplate(R.drawable.ic_spend_one_on_one_time, "Spend one-on-one time", "Quality time deepens love", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Share moments", "Happiness is only real when shared", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Call family/friends", "Pick up the phone now and say something", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Give a hug", "Little distance brings us closer", false))
                    // "Video call" also appears, identical in every argument, in Leisure moments.
                    // That category comes earlier in the category order, so search returns that
                    // copy.
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Video call", "Face-to-face regardless of distance", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Praise others", "Free of cost to spread joy around you", false))
                }
                "Stronger mind" -> {
                    templates.add(HabitTemplate(R.drawable.ic_reading, "Reading", "Never enough books", false))
                    templates.add(HabitTemplate(R.drawable.ic_meditation, "Practice meditation", "Connect with your inner peace", false))
                    templates.add(HabitTemplate(R.drawable.baseline_self_improvement_24, "Practice breathing", "Calm yourself from every in and out", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Keep a journal", "Know yourself better through writing", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Laugh more", "Find a moment that can make you laugh loudly", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Be thankful", "Write down three things you feel grateful for", false))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Get out of your comfort zone", "Set yourself a challenge and achieve it", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "\"You're the best\"", "Say it to yourself when waking up", false))
                }
                "Be an interesting person" -> {
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Make a vlog", "Press the start button to record your true life", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Be a volunteer", "The secret to happiness is helping others", false))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Take a photo", "Record it as lifetime memories", false))
                    templates.add(HabitTemplate(R.drawable.ic_restaurant, "Try a new recipe", "Give a new taste a try", false))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Plan to travel", "See the world and reboot your life", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Meet new people", "Get out of your shell and fill your mind with new ideas", false))
                }
                "Explore your new self" -> {
                    templates.add(HabitTemplate(R.drawable.ic_meditation, "Practice meditation", "Connect with your inner peace", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Keep a journal", "Know yourself better through writing", false))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Get out of your comfort zone", "Set yourself a challenge and achieve it", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "\"You're the best\"", "Say it to yourself when waking up", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Share moments", "Happiness is only real when shared", false))
                    templates.add(HabitTemplate(R.drawable.ic_language, "Learn a new language", "Deepen your connection to other cultures", false))
                    templates.add(HabitTemplate(R.drawable.ic_music_note, "Learn a new musical instrument", "Run your fingers through your soul", false))
                    templates.add(HabitTemplate(R.drawable.ic_palette, "Draw/paint something", "Find your inner van Gogh", false))
                    templates.add(HabitTemplate(R.drawable.ic_restaurant, "Home cooking", "Eat healthy while saving money", false))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Make a vlog", "Press the start button to record your true life", false))
                    templates.add(HabitTemplate(R.drawable.ic_walk, "Plan to travel", "See the world and reboot your life", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Meet new people", "Get out of your shell and fill your mind with new ideas", false))
                }
                "Treasure pet time" -> {
                    templates.add(HabitTemplate(R.drawable.ic_sun_afternoon, "Walking the dog", "You never have to walk alone", false))
                    templates.add(HabitTemplate(R.drawable.ic_restaurant, "Prepare your pet a meal", "Your lovely wants it!", false))
                    templates.add(HabitTemplate(R.drawable.ic_water_glass, "Bathe your pet", "Wash away its troubles with some bubbles", false))
                    templates.add(HabitTemplate(R.drawable.ic_person, "Pets together", "Bring your pet to a fur party", false))
                    templates.add(HabitTemplate(R.drawable.ic_monitor, "Update pet daily", "Make your pet Instagram famous", false))
                }
                "Budget money" -> {
                    templates.add(HabitTemplate(R.drawable.ic_block, "No emotional spending", "Distinguish your needs and wants", false))
                    templates.add(HabitTemplate(R.drawable.ic_edit, "Create shopping lists", "Planning before spending", false))
                    templates.add(HabitTemplate(R.drawable.ic_check_circle, "Check membership subscriptions", "Click 'unsubscribe' when it feel unnecessary", false))
                    templates.add(HabitTemplate(R.drawable.ic_smartphone_spending, "Track spending", "Know where your money goes", false))
                    // This entry and "Save money" below share ic_track_spending, and icons repeat
                    // across branches too. An icon alone therefore does not identify a template.
                    templates.add(HabitTemplate(R.drawable.ic_track_spending, "Budget in 'fun money'", "Give yourself a budget line for fun", false))
                    templates.add(HabitTemplate(R.drawable.ic_restaurant, "Home cooking", "Eat healthy while saving money", false))
                    templates.add(HabitTemplate(R.drawable.ic_track_spending, "Save money", "A financial 'backstop' for life's uncertainties", false))
                }
            }
        }
        // Default return in case category is unknown or null
        if (templates.isEmpty()) {
            // This is reached for a null category or a name matching no label. Every current
            // branch adds at least five entries, so a known name never lands here. For example,
            // getTemplatesForCategory("Default") returns exactly these five, which
            // searchAllTemplates uses below.
            templates.add(HabitTemplate(R.drawable.ic_walking, "Walking", "Strengthen muscles and lighten the mood"))
            templates.add(HabitTemplate(R.drawable.ic_run, "Running", "Faster and further"))
            templates.add(HabitTemplate(R.drawable.ic_swimming, "Swimming", "Activate full body without sweat"))
            templates.add(HabitTemplate(R.drawable.ic_stretching, "Stretching", "Release tension & stress"))
            templates.add(HabitTemplate(R.drawable.ic_yoga, "Yoga", "Calming and smoothing"))
        }
        // This returns the same list object filled above. The List type hides add from Kotlin
        // callers, though the object is still the ArrayList built here.
        return templates
    }
    /**
     * Searches all habit templates across all categories based on a text query.
     * Searches against the Habit Name and Description.
     * @param query The search string.
     * @return A list of matching HabitTemplate objects.
     */
    @JvmStatic
    fun searchAllTemplates(query: String?): List<HabitTemplate> {
        // isNullOrBlank covers null, the empty string and whitespace-only input such as "   ".
        // This guarantees that the trimmed query below always holds at least one non-whitespace
        // character.
        if (query.isNullOrBlank()) {
            return emptyList()
        }

        // In Kotlin, lowercase() with no argument is locale-invariant, so case folding does not
        // depend on the device language. Trimming happens after lowering and removes only leading
        // and trailing whitespace: " Walk " becomes "walk". Inner spacing is kept as typed, so
        // "sleep  over" with two spaces does not match "Sleep over 8h".
        val lowerCaseQuery = query.lowercase().trim()
        // Hits accumulate in discovery order: categories in getAllCategories order, templates in
        // branch order within each, then fallback entries. For example, "walk" yields "Walking"
        // from Essential habits (the first category), then "Walking the dog" from Treasure pet
        // time. The later "Walking" copies in Keep active & get fit and in the fallback are
        // skipped by name.
        val results = mutableListOf<HabitTemplate>()

        // 1. Get all categories
        val allCategories = getAllCategories()

        // 2. Iterate through all categories and fetch their templates
        for (category in allCategories) {
            // Each call rebuilds that category's whole template list, so one search builds sixteen
            // lists plus the fallback one. A category name with no matching branch would
            // contribute the five fallback entries rather than nothing.
            val templatesInCategory = getTemplatesForCategory(category.name)

            // 3. Filter templates based on the search query (Name or Description)
            val matchingTemplates = templatesInCategory.filter { template ->
                template.name.lowercase().contains(lowerCaseQuery) ||
                        template.description.lowercase().contains(lowerCaseQuery)
            }

            // 4. Add matching templates to the result list, skipping names already added
            matchingTemplates.forEach { if (!results.any { r -> r.name == it.name }) results.add(it) }
        }

        // Also search the fallback templates returned for an unknown category
        val defaultFallback = getTemplatesForCategory("Default")
        // "Default" is not a when label, so the call above returns the five fallback entries. They
        // are matched with the same lowercase substring test on name or description as the
        // category templates.
        val matchingDefaults = defaultFallback.filter { template ->
            template.name.lowercase().contains(lowerCaseQuery) || template.description.lowercase().contains(lowerCaseQuery)
        }
        // Deduplication compares names only, exactly and case-sensitively, and keeps the first one
        // seen. A later template with the same name but a different icon, description or fourth
        // argument is dropped. Each check scans the whole results list built so far.
        matchingDefaults.forEach { if (!results.any { r -> r.name == it.name }) results.add(it) }


        // The result is an empty list when nothing matches. It is a new list per call, holding
        // template objects built during this call rather than objects shared with other callers.
        return results
    }
}
