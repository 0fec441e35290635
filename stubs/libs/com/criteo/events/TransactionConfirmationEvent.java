/* Stand-in for the Criteo events SDK's TransactionConfirmationEvent (not served by Maven Central): takes the order id and basket lines but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

import com.criteo.events.product.BasketProduct;

public class TransactionConfirmationEvent extends Event {

    public TransactionConfirmationEvent(String transactionId) {
    }

    public void addBasketProduct(BasketProduct basketProduct) {
    }
}
