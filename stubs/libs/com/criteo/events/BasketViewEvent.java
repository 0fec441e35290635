/* Stand-in for the Criteo events SDK's BasketViewEvent (not served by Maven Central): takes the basket lines but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

import com.criteo.events.product.BasketProduct;

public class BasketViewEvent extends Event {

    public BasketViewEvent() {
    }

    public void addBasketProduct(BasketProduct basketProduct) {
    }
}
