/*
 * Wraps the Play Billing client for subscription products. It connects on construction, looks up
 * product details by ID, launches the purchase screen for the first matching product and
 * acknowledges completed purchases. Results and failures arrive asynchronously through the
 * listeners registered on BillingBase, not as return values. The ready flag decides whether a
 * query runs at once or first opens a connection. Purchase results return through
 * onPurchasesUpdated because this instance registers itself as the client's listener.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity

class BillingHelper(private val act: BaseActivity) : BillingBase(), PurchasesUpdatedListener {
    private var billingClient: BillingClient? = null
    /**
     * Written only by the connection started in init: true on an OK setup and false on a
     * disconnect. Connections opened later by queryItem or queryItems never change it, so every
     * query made while it is false builds a fresh client.
     */
    private var ready = false

    init {
        connect {
            ready = it
        }
    }

    /**
     * Replaces billingClient with a new client on every call. The listener gets true on an OK
     * setup and false on a disconnect. On a failed setup the listener is not called, and the error
     * listener receives the debug message instead.
     */
    private fun connect(listener: (Boolean) -> Unit) {
        billingClient = BillingClient.newBuilder(act)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    listener(true)
                else getErrorListener()?.invoke(Throwable(billingResult.debugMessage))
            }

            override fun onBillingServiceDisconnected() {
                listener(false)
            }
        })
    }

    /**
     * Requests all given IDs as subscriptions in one call. An OK result with at least one product
     * goes to the product-details listener. Any other code, or an empty list, sends the localized
     * error string to the error listener.
     */
    private fun queryProductDetails(itemIds: List<String>) {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        itemIds.forEach { itemId ->
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(itemId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            // check billingResult
            // process returned productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                getProductDetailsListener()?.invoke(productDetailsList)
            } else getErrorListener()?.invoke(Throwable(act.getString(R.string.error)))
        }
    }

    /**
     * An empty list gives an empty string, which matches neither subscription ID in
     * runIfValidPurchase.
     */
    private fun firstSku(skus: List<String>): String {
        return if (skus.isNotEmpty()) skus[0] else ""
    }

    /**
     * A null productDetails reports an error and opens no purchase screen.
     */
    private fun launchBillingFlow(productDetails: ProductDetails?) {
        if (productDetails == null) {
            getErrorListener()?.invoke(Throwable("Error!!!"))
            return
        }
        // When subscriptionOfferDetails is null, the token falls back to an empty string.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                // productDetails comes from queryProductDetailsAsync()
                .setProductDetails(productDetails)
                // offer token of the first subscription offer
                .setOfferToken(offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // Launch the billing flow
        billingClient?.launchBillingFlow(act, billingFlowParams)
    }

    /**
     * Looks up one subscription ID. On an OK, non-empty result it starts the purchase flow for the
     * first product returned. Otherwise the error listener gets the upgrade error string.
     */
    private fun querySubscription(itemId: String) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(itemId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            // check billingResult
            // process returned productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                launchBillingFlow(productDetailsList[0])
            } else getErrorListener()?.invoke(
                Throwable(act.getString(R.string.message_upgrade_premium_error))
            )
        }
    }

    /**
     * Only an OK result with a non-empty list is handled, and only its first purchase. The
     * purchase listener runs inside the acknowledge callback, so it fires after the acknowledge
     * request answers.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchaseList != null && purchaseList.isNotEmpty()
        ) {
            val purchase = purchaseList[0]
            val token = purchase.purchaseToken
            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(token)
                .build()
            runIfValidPurchase(purchase) {
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                    getPurchaseListener()?.invoke(purchase)
                }
            }
        }
    }

    /**
     * Runs the action only when three checks pass. The first product ID must be premium_monthly or
     * premium_yearly. Both orderId and purchaseToken must be non-empty. The purchase must be
     * PURCHASED with an orderId starting with GPA. For example, a PURCHASED premium_yearly
     * purchase with orderId GPA.1 and a token runs it, but the same purchase in the PENDING state
     * does not.
     */
    private fun runIfValidPurchase(purchase: Purchase?, runnable: Runnable) {
        if (purchase == null) return
        val sub = firstSku(purchase.products)
        val isSubscription = sub == "premium_monthly" || sub == "premium_yearly"
        val hasToken = purchase
            .orderId
            ?.isNotEmpty() == true && purchase.purchaseToken.isNotEmpty()
        val isValidStatus = purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                purchase.orderId?.isNotEmpty() == true &&
                purchase.orderId?.startsWith("GPA") == true
        if (isSubscription && hasToken && isValidStatus) {
            runnable.run()
        }
    }

    /**
     * Starts a purchase for one ID and connects first when ready is false. A disconnect during
     * that connection becomes a generic error, while a failed setup is reported by connect itself.
     */
    override fun queryItem(itemSkuSelected: String) {
        if (ready) querySubscription(itemSkuSelected)
        else connect {
            if (it) querySubscription(itemSkuSelected)
            else getErrorListener()?.invoke(Throwable("Error!!!"))
        }
    }

    /**
     * Uses the same connection gating as queryItem, but only fetches details for all IDs and never
     * launches a purchase.
     */
    override fun queryItems(itemSkus: List<String>) {
        if (ready) queryProductDetails(itemSkus)
        else connect {
            if (it) queryProductDetails(itemSkus)
            else getErrorListener()?.invoke(Throwable("Error!!!"))
        }
    }
}
