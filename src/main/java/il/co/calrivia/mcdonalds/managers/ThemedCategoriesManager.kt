/*
 * Holds shared, mutable state for themed categories: whether audio is playing, whether the user
 * came from a themed category, the current category and a MediaPlayer, reached through a companion
 * SingletonHolder built from the constructor.
 */
package il.co.calrivia.mcdonalds.managers

import android.media.MediaPlayer

import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.singleton_holders.SingletonHolder

class ThemedCategoriesManager : McBaseManager() {

    var isAudioPlaying = false

    var isComingFromThemedCategory = false

    var currentThemedCategory : ThemedCategory? = null

    var mediaPlayer : MediaPlayer? = null

    companion object: SingletonHolder<ThemedCategoriesManager>(::ThemedCategoriesManager)
}
