/* Stand-in for the Criteo events SDK's ProductListViewEvent (not served by Maven Central): takes the product list but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

import com.criteo.events.product.Product;

import java.util.List;

public class ProductListViewEvent extends Event {

    public ProductListViewEvent() {
    }

    public void setProductList(List<Product> productList) {
    }
}
