package com.fentavio.storyly

import com.fentavio.storyly.data.managers.product.STRCart
import com.fentavio.storyly.storylypresenter.StorylyPresenter

/**
 * Stores the latest cart on the presenter, including null to clear it.
 */
internal class CartUpdateHandler(
    private val storylyPresenter: StorylyPresenter
) : Function1<STRCart?, Unit> {
    override fun invoke(cart: STRCart?) {
        storylyPresenter.productCart = cart
    }
}
