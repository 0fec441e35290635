/* Stand-in for the Criteo events SDK's BasketProduct (not served by Maven Central): a basket line (product id, unit price, quantity) for an event that goes nowhere, so nothing is kept. */
package com.criteo.events.product;

public class BasketProduct {

    public BasketProduct(String productId, double price, int quantity) {
    }
}
