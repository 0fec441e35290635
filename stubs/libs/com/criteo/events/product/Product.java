/* Stand-in for the Criteo events SDK's Product (not served by Maven Central): a product (id, price) for an event that goes nowhere, so nothing is kept. */
package com.criteo.events.product;

public class Product {

    public Product(String productId, double price) {
    }
}
