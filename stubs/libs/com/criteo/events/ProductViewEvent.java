/* Stand-in for the Criteo events SDK's ProductViewEvent (not served by Maven Central): takes the product id, price and currency but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

import java.util.Currency;

public class ProductViewEvent extends Event {

    public ProductViewEvent(String productId, double price) {
    }

    public void setCurrency(Currency currency) {
    }
}
