/*
 * Sends one BarViewed event for each batch that holds story groups not seen before, and keeps
 * their ids in a shared set so later batches skip them. The set only grows and is read and written
 * under the mutex. Nothing is sent unless the trackingEnabled callback is set and returns true.
 */
package com.appsamurai.storyly.analytics

import com.appsamurai.storyly.data.StoryGroupItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

class ItemViewTracker(
    private val storylyTracker: StorylyTracker
) {
    internal val scope by lazy {
        CoroutineScope(Dispatchers.IO)
    }
    /**
     * Null counts as disabled. It is checked on each call, before the lock is taken.
     */
    internal var trackingEnabled: (() -> Boolean)? = null
    internal val storylyGroupIds = mutableSetOf<String>()
    private val storylyGroupIdsMutex = Mutex()

    fun trackViewedItems(items: List<StoryGroupItem>) {
        // Runs on the IO dispatcher, so the caller never waits; overlapping calls take turns at the
        // id check so each one sees the groups recorded by the one before.
        scope.launch {
            if (trackingEnabled?.invoke() == true) storylyGroupIdsMutex.withLock {
                // Only report groups that have not been reported before
                val filteredStoryGroupItems = items.filter {
                    !storylyGroupIds.contains(it.id)
                }

                if (filteredStoryGroupItems.isNotEmpty()) {
                    storylyTracker.trackEvent(
                        StorylyEvent.BarViewed,
                        null,
                        null,
                        params = buildJsonObject {
                            putJsonArray("sg_ids") {
                                filteredStoryGroupItems.forEach {
                                    // Ids that are not integers are left out of sg_ids. For
                                    // example, "12" adds 12 and "abc" adds nothing, yet both are
                                    // still marked as seen below.
                                    val id = it.id.toIntOrNull()

                                    if (id != null) {
                                        add(id)
                                    }
                                }
                            }
                        }
                    )
                    // Ids are marked only after trackEvent returns, so if it throws, the same
                    // groups are offered again next time.
                    storylyGroupIds.addAll(filteredStoryGroupItems.map { it.id })
                }
            }
        }
    }
}
