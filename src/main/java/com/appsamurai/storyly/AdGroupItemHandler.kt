/*
 * Passes both group items to the presenter's ad group handler; if presenter or handler is null,
 * nothing happens.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.StorylyGroupItem

internal class AdGroupItemHandler(
    private val storylyView: StorylyView
) : Function2<StorylyGroupItem, StorylyGroupItem, Unit> {
    override fun invoke(groupItem: StorylyGroupItem, adGroupItem: StorylyGroupItem) {
        storylyView.storylyPresenter?.adGroupHandler?.handle(groupItem, adGroupItem)
    }
}
