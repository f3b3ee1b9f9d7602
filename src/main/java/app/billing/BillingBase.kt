/*
 * Holds the three callbacks through which billing results reach callers, and forwards item
 * selection to subclass queries. Each setter returns the same instance so registrations can be
 * chained, and a later call replaces the earlier callback. Subclasses read the listeners through
 * the getters and invoke them only if they are set.
 */
package app.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

abstract class BillingBase {
    private var productDetailsListener: ((List<ProductDetails>) -> Unit)? = null
    private var purchaseListener: ((Purchase) -> Unit)? = null
    private var errorListener: ((Throwable) -> Unit)? = null
    abstract fun queryItem(itemSkuSelected: String)
    abstract fun queryItems(itemSkus: List<String>)

    fun setErrorListener(function: (Throwable) -> Unit): BillingBase {
        errorListener = function
        return this
    }

    fun getErrorListener(): ((Throwable) -> Unit)? = errorListener

    fun setProductDetailsListener(function: (List<ProductDetails>) -> Unit): BillingBase {
        productDetailsListener = function
        return this
    }

    fun getProductDetailsListener() = productDetailsListener

    fun setPurchaseListener(function: (Purchase) -> Unit): BillingBase {
        purchaseListener = function
        return this
    }

    fun getPurchaseListener() = purchaseListener

    /**
     * selectItem and selectItems only forward to the abstract query methods, so what happens
     * depends entirely on the subclass.
     */
    fun selectItem(itemSkuSelected: String) {
        queryItem(itemSkuSelected)
    }

    fun selectItems(itemSkuList: List<String>) {
        queryItems(itemSkuList)
    }
}
