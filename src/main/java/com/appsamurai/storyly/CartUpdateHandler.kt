/*
 * Stores each received cart on the presenter, replacing the previous one; a null cart is stored as
 * null.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.storylypresenter.StorylyPresenter

internal class CartUpdateHandler(
    private val storylyPresenter: StorylyPresenter
) : Function1<STRCart?, Unit> {
    override fun invoke(cart: STRCart?) {
        storylyPresenter.productCart = cart
    }
}
