/*
 * Searches the store menu for items whose name, extra label and parent title contain the typed
 * text, then turns the hits into adapter rows with the matched part set in a bold font.
 * searchItemInMenu walks categories, items, modifiers and child modifiers on an IO coroutine,
 * cancelling any earlier search still running. updateSearchResultViews then drops duplicates,
 * orders the rows and styles them, and the result reaches the callback on the main thread. Past
 * searches are kept as a JSON string list on disk: fetchLastSearches loads them into lastSearches,
 * and appendLastSearch builds on that field, so a fetch should come before an append.
 */
package il.co.calrivia.mcdonalds.managers

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.util.Pair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.singleton_holders.SingletonHolder
import java.lang.reflect.Type
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuSearchManager : McBaseManager() {

    companion object : SingletonHolder<MenuSearchManager>(::MenuSearchManager) {
        /**
         * File name and key under which the recent-search JSON list is read and written through
         * app().readFromDisk and app().writeToDisk.
         */
        const val LAST_SEARCHES_FILE_NAME = "USER_LAST_SEARCHES"
        const val KEY_LAST_SEARCHES = "lastSearches"
    }

    interface SearchResultCallback {
        /**
         * The default body is empty, so an implementer overrides only what it needs; it is always
         * called on the main dispatcher.
         */
        fun onSearchFinished(searchResult: List<MenuSearchAdapter.MenuSearchAdapterData>) {}
    }

    var searchText: String = ""
    var itemNameFromSearch: String = ""
    var isComingFromPartialStoreMenu = false
    var returningFromAddItem = false
    var isComingFromSearch = false
    var isComingFromMyTrayFragmentKey = false
    var selectedOrderTypeEnum = 0
    /**
     * Filled only by fetchLastSearches. appendLastSearch writes to disk but does not update this
     * list, so two appends with no fetch between them both start from the same contents.
     */
    var lastSearches: ArrayList<String> = arrayListOf()
    /**
     * Holds the running search so the next call can cancel it; only the latest query should
     * deliver results.
     */
    private var searchJob: Job? = null


    fun searchItemInMenu(
        searchBarText: String?,
        selectedOrderTypeEnum: Int,
        onSearchResultCallback: SearchResultCallback
    ) {
        // Kept on the manager so other code can read the order type of the last search.
        this.selectedOrderTypeEnum = selectedOrderTypeEnum

        searchJob?.cancel()
        // A new scope is made on each call, so searchJob is the only handle for stopping the work.
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            val searchResults: ArrayList<MenuItem> = ArrayList()
            // A null or empty query, or no loaded menu, skips the whole walk and delivers an empty
            // result.
            if (!searchBarText.isNullOrEmpty() && app().storeMenuManager.storeMenu != null) {
                val menuCategories =
                    app().storeMenuManager.storeMenu?.menuCategories
                for (category in menuCategories!!) {
                    val itemsArr = category.itemsArr
                    // Categories with no items or not offered for this order type are skipped with
                    // everything inside them.
                    if (!itemsArr.isNullOrEmpty() && category.isCategoryAvailableForSelectedOrderType(
                            selectedOrderTypeEnum
                        )
                    ) {
                        // An item with sub-items is searched through its modifiers; an item with
                        // none is itself a candidate and is matched against the category title.
                        for (item in itemsArr) {
                            if (!item.menuItems
                                    .isNullOrEmpty() && item.isAvailableForSelectedOrderType(
                                    selectedOrderTypeEnum
                                )
                            ) {
                                for (modifier in item.menuItems!!) {
                                    // The item title is checked here, not the modifier's, because
                                    // it is the parent text appended to each modifier's match
                                    // string.
                                    if (!item.title.isNullOrEmpty() && modifier.isAvailableForSelectedOrderType(
                                            selectedOrderTypeEnum
                                        )
                                    ) {
                                        // A modifier with its own children is not a candidate;
                                        // only its children are, matched with the modifier's title
                                        // as parent text.
                                        if (modifier.menuItems.isNullOrEmpty()) {
                                            // Match string is name (groupName, else MEITName) + g3
                                            // unless g3 is all digits + parent title. Example:
                                            // "Big Mac" + "Meal" + "Burgers" normalizes to
                                            // "bigmacmealburgers", which contains "mac meal"
                                            // normalized to "macmeal".
                                            val itemWithDescription: String =
                                                (
                                                        if (modifier.groupName != null) modifier.groupName else
                                                            modifier.MEITName) +
                                                        (if (isStringOnlyDigits(modifier.g3.toString()))
                                                            "" else modifier.g3).toString() +
                                                        item.title
                                            if (itemWithDescription != null) {
                                                if (normalize(itemWithDescription).contains(
                                                        normalize(searchBarText)
                                                    ) && modifier.isAvailableForSelectedOrderType(
                                                        selectedOrderTypeEnum
                                                    )
                                                ) {
                                                    searchResults.add(modifier)
                                                }
                                            }
                                        } else {
                                            for (childModifier in modifier.menuItems) {
                                                val itemWithDescription: String =
                                                    (
                                                            if (childModifier.groupName != null) childModifier.groupName else childModifier.MEITName) +
                                                            (if (isStringOnlyDigits(childModifier.g3.toString()))
                                                                "" else childModifier.g3).toString() +
                                                            modifier.title
                                                if (itemWithDescription != null) {
                                                    if (normalize(itemWithDescription).contains(
                                                            normalize(searchBarText)
                                                        ) && childModifier.isAvailableForSelectedOrderType(
                                                            selectedOrderTypeEnum
                                                        )
                                                    ) {
                                                        searchResults.add(childModifier)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (!item.title.isNullOrEmpty()) {
                                val itemWithDescription: String =
                                    (
                                            if (item.groupName != null) item.groupName else item.MEITName) +
                                            (if (isStringOnlyDigits(item.g3.toString()))
                                                "" else item.g3).toString() +
                                            category.title
                                if (itemWithDescription != null) {
                                    if (normalize(itemWithDescription).contains(
                                            normalize(
                                                searchBarText
                                            )
                                        ) && item.isAvailableForSelectedOrderType(
                                            selectedOrderTypeEnum
                                        )
                                    ) {
                                        searchResults.add(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // searchBarText may be null or empty here; the search loop
            // above is skipped in that case, so results are empty.
            ensureActive()
            // Sets spannableTitle on each hit as it stands; updateSearchResultViews styles the
            // rows again after de-duplication and sorting.
            showInBold(searchResults, searchBarText)
            withContext(Dispatchers.Main) {
                onSearchResultCallback.onSearchFinished(
                    updateSearchResultViews(
                        searchResults,
                        searchBarText.orEmpty()
                    )
                )
            }
        }
    }

    fun normalize(input: String): String {
        // Removes hyphens, whitespace and apostrophes and lowercases, so "Mc-Flurry's" becomes
        // "mcflurrys"; matching ignores spacing and punctuation.
        return input.replace("[-\\s\\']".toRegex(), "").lowercase()
    }

    /**
     * Used to leave out a g3 label that is only digits. An empty string also counts as all digits,
     * because the loop never runs.
     */
    fun isStringOnlyDigits(str: String?): Boolean {
        if (str == null) {
            return true
        }
        for (element in str) {
            if (!element.isDigit()) {
                return false
            }
        }
        return true
    }

    /**
     * For each result with a name, stores the styled title on the item's spannableTitle; a blank
     * query leaves every item untouched.
     */
    fun showInBold(searchResults: List<MenuItem>, searchBarText: String?) {
        val searchResultsCopy: ArrayList<MenuItem> = ArrayList()
        if (!searchBarText.isNullOrBlank()) {
            for (menuItem in searchResults) {
                if (menuItem.groupName != null) {
                    val titleSpannable: SpannableString? = showTextPartlyBold(
                        menuItem.groupName,
                        searchBarText
                    )
                    if (titleSpannable != null) {
                        menuItem.spannableTitle.spannableString = titleSpannable
                        searchResultsCopy.add(menuItem)
                    }
                } else if (menuItem.MEITName != null) {
                    val titleSpannable: SpannableString? = showTextPartlyBold(
                        menuItem.MEITName,
                        searchBarText
                    )
                    if (titleSpannable != null) {
                        menuItem.spannableTitle.spannableString = titleSpannable
                        searchResultsCopy.add(menuItem)
                    }
                }
            }
        }
    }

    /**
     * Finds the query in the normalized title, then maps both ends back to positions in the real
     * title. Example: "Big Mac" with "gma" gives normalized indices 2 to 5, mapped to 2 to 6, so
     * "g Ma" is bold. With no match the plain title is returned, never null.
     */
    fun showTextPartlyBold(itemTitle: String, searchText: String): SpannableString? {
        val normalizedTitle = normalize(itemTitle)
        val normalizedSearchText = normalize(searchText)
        val startIndex: Int = normalizedTitle.indexOf(normalizedSearchText)
        val endIndex: Int = (startIndex + normalizedSearchText.length)
        val spannableString = SpannableString(itemTitle)
        if (startIndex >= 0) {
            val actualStart = findActualIndex(itemTitle, normalizedTitle, startIndex)
            val actualEnd = findActualIndex(itemTitle, normalizedTitle, endIndex)
            val spanType = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            spannableString.setSpan(
                TypefaceSpan(createTypeface()),
                actualStart,
                actualEnd,
                spanType
            )
        }
        return spannableString
    }

    /**
     * Chooses a bold font asset by the app language title; any other language, or no language,
     * falls back to the Hebrew bold font. The asset is loaded again on every call.
     */
    private fun createTypeface(): Typeface {
        val applicationLanguage = app().languageManager.applicationLanguage
        if (applicationLanguage != null) {
            if (applicationLanguage.title == Language.LanguageEnum.HE.title) {
                return Typeface.createFromAsset(
                    app().assets,
                    "fonts/NarkisBlock-Bold.ttf"
                )
            } else if (applicationLanguage.title == Language.LanguageEnum.AR.title) {
                return Typeface.createFromAsset(
                    app().assets,
                    "fonts/SpeedeeArabic_A_Bd.ttf"
                )
            } else if (applicationLanguage.title == Language.LanguageEnum.EN.title) {
                return Typeface.createFromAsset(
                    app().assets,
                    "fonts/Speedee_Bd.ttf"
                )
            }
        }
        return Typeface.createFromAsset(
            app().assets,
            "fonts/NarkisBlock-Bold.ttf"
        )
    }

    /**
     * Walks the original string, advancing count whenever a character equals the next normalized
     * character ignoring case, and returns the position just past the character that brings count
     * to normalizedIndex. Skipped characters such as spaces and hyphens never advance count. An
     * index of 0 returns 0 at once.
     */
    fun findActualIndex(original: String, normalized: String, normalizedIndex: Int): Int {
        var actualIndex = 0
        var count = 0
        for (i in original.indices) {
            if (count >= normalizedIndex) {
                break
            }
            if (Character.toLowerCase(original[i]) == Character.toLowerCase(
                    normalized[count]
                )
            ) {
                count++
            }
            if (count == normalizedIndex) {
                actualIndex = i + 1
                break
            }
        }
        return actualIndex
    }

    private fun getPatternIndices(
        pattern: String?,
        input: String
    ): Pair<Int, Int>? {
        var result: Pair<Int, Int>? = null
        val p: Pattern = Pattern.compile(
            if (pattern != null) Pattern.quote(pattern) else null
        )
        val m: Matcher = p.matcher(input)
        if (m.find()) {
            val startIndex: Int = m.start()
            val endIndex: Int = m.end()
            result = Pair(startIndex, endIndex)
        }
        return result
    }

    /**
     * Keeps the first item for each name-and-price pair, so two "Cola" entries at the same price
     * show as one row while different prices stay separate.
     */
    private fun reduceIdenticalItems(searchResults: List<MenuItem>): List<MenuItem> {
        val uniqueItems = HashSet<String>()
        val uniqueSearchResults = ArrayList<MenuItem>()
        for (item in searchResults) {
            val title = if (item.groupName != null) item.groupName else item.MEITName
            val identifier = "$title-${item.price}"
            if (uniqueItems.add(identifier)) {
                uniqueSearchResults.add(item)
            }
        }
        return uniqueSearchResults
    }

    /**
     * Puts names that start with the query first, then names containing it, then the rest, each
     * group sorted by case-sensitive string order. The test uses the lowercased raw query rather
     * than normalize, so "bigmac" does not start-match "Big Mac".
     */
    private fun sortResultsBySearchTextAndAlphabetically(
        searchBarText: String?,
        searchResults: List<MenuItem>
    ): List<MenuItem> {
        val startingWithMatches: MutableList<MenuItem> = ArrayList()
        val containingMatches: MutableList<MenuItem> = ArrayList()
        val notMatching: MutableList<MenuItem> = ArrayList()
        // With a blank query all three lists stay empty, so the returned list is empty.
        if (!searchBarText.isNullOrBlank()) {
            for (item in searchResults) {
                // Items with no styled title are left out of every group; showInBold set one for
                // every item that has a name.
                if (!item.spannableTitle.spannableString.isNullOrEmpty()) {
                    val name =
                        item.spannableTitle.spannableString.toString().lowercase()
                    if (name.startsWith(
                            searchBarText!!.lowercase()
                        )
                    ) {
                        startingWithMatches.add(item)
                    } else if (name.contains(
                            searchBarText.lowercase()
                        )
                    ) {
                        containingMatches.add(item)
                    } else {
                        notMatching.add(item)
                    }
                }
            }
            val sortAlphabetically =
                Comparator<MenuItem> { item1, item2 ->
                    val name1 =
                        item1.spannableTitle.spannableString.toString()
                    val name2 =
                        item2.spannableTitle?.spannableString.toString()
                    name1.compareTo(name2)
                }
            startingWithMatches.sortWith(sortAlphabetically)
            containingMatches.sortWith(sortAlphabetically)
            notMatching.sortWith(sortAlphabetically)
        }
        val sortedResults: List<MenuItem> =
            ArrayList(startingWithMatches + containingMatches + notMatching)
        showInBold(sortedResults, searchBarText!!)
        return sortedResults
    }

    /**
     * Items are added straight to the adapter list, so MenuItem is a MenuSearchAdapterData. Each
     * sorted row gets its bold title set once more before it is returned.
     */
    fun updateSearchResultViews(
        searchResults: List<MenuItem>,
        searchBarText: String
    ): List<MenuSearchAdapter.MenuSearchAdapterData> {
        val searchResultsCopy: ArrayList<MenuSearchAdapter.MenuSearchAdapterData> =
            ArrayList()
        for (menuItem in sortResultsBySearchTextAndAlphabetically(
            searchBarText,
            reduceIdenticalItems(searchResults)
        )) {
            val titleSpannableString = showTextPartlyBold(
                menuItem.groupName ?: menuItem.MEITName,
                searchBarText
            )
            menuItem.spannableTitle.spannableString = titleSpannableString
            searchResultsCopy.add(menuItem)
        }
        return ArrayList(searchResultsCopy)
    }

    // Function to fetch last searches from the file
    fun fetchLastSearches(): List<String> {
        // Returned when parsing fails or nothing is stored.
        val lastSearchesList: MutableList<String> =
            ArrayList()
        try {
            val json =
                app().readFromDisk(
                    LAST_SEARCHES_FILE_NAME,
                    KEY_LAST_SEARCHES
                )
            val type: Type =
                object : TypeToken<ArrayList<String>>() {}.type
            // Also replaces the lastSearches field as a side effect, which appendLastSearch relies
            // on.
            lastSearches = Gson().fromJson(json, type)
            if (!lastSearches.isNullOrEmpty()) {
                // Returns at most showLastSearchesCount entries, taken from the front, which holds
                // the newest. Example: with a count of 3 and 5 stored, the first 3 come back. A
                // missing general declaration throws here and is caught below.
                if (lastSearches.size < app().generalDeclaration?.showLastSearchesCount!!) {
                    return lastSearches
                } else {
                    for (i in 0 until app().generalDeclaration?.showLastSearchesCount!!) {
                        lastSearchesList.add(
                            lastSearches.get(i)
                        )
                    }
                    return lastSearchesList
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lastSearchesList
    }

    // Function to write updated list of last searches to the file
    private fun writeLastSearchesToFile(lastSearches: List<String>) {
        try {
            val json: String = Gson().toJson(lastSearches)
            app().writeToDisk(
                LAST_SEARCHES_FILE_NAME,
                KEY_LAST_SEARCHES,
                json
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Function to append a last search to the existing list and write to file
    fun appendLastSearch(lastSearch: String) {
        try {
            val updatedLastSearches = ArrayList(
                lastSearches
            )
            // A repeated query moves to the front rather than appearing twice, so the list stays
            // newest-first with no duplicates.
            if (updatedLastSearches.contains(lastSearch)) {
                updatedLastSearches.remove(lastSearch)
                updatedLastSearches.add(0, lastSearch)
            } else {
                updatedLastSearches.add(0, lastSearch)
            }
            writeLastSearchesToFile(updatedLastSearches)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces each space-separated word with the key of any synonym entry whose value strings
     * contain it as a substring. Words with no match are kept as they are.
     */
    fun replaceValuesWithKeys(input: String): String {
        val synonymsMap: HashMap<String, List<String>>? = getSynonymsMap()
        val words = input.split(" ")
        val result = StringBuilder()

        for (word in words) {
            var foundMatch = false

            // Iterate over the map entries
            synonymsMap?.forEach { (key, values) ->
                for (value in values) {
                    // Check if the word matches any value in the map
                    if (value.contains(word)) {
                        // Append the corresponding key to the result
                        if (!result.contains(word)) {
                            // The key is appended only when the text built so far does not already
                            // contain this word.
                            result.append(key)
                        }
                        foundMatch = true
                        break
                    }
                }
            }

            // Append the original word if no match found
            if (!foundMatch) {
                result.append(word)
            }
            // Append a space after each word
            result.append(" ")
        }

        // Trimming drops the space added after the last word.
        return result.trim().toString()
    }

    private fun getSynonymsMap(): HashMap<String, List<String>>? {
        // Synonyms come from the general declaration; when it is null no word is replaced.
        return app().generalDeclaration?.vocalSearchSynonyms
    }
}
