/*
 * Turns billing product details into payment options and holds them in LiveData, so observers get
 * each new list that updateProducts publishes.
 */
package premium

import android.support.di.Inject
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails
import livedata.setValueCompat
import app.feature.PlanMapper
import injection.Scope
import model.PaymentOption

@Inject(share = Scope.FragmentOrActivity)
class ProductListStore(private val premiumFactory: PlanMapper) {

    val products = MutableLiveData<List<PaymentOption>>()

    fun updateProducts(productDetails: List<ProductDetails>) {
        // Each call replaces the whole list with the mapper's result instead of merging it with
        // earlier products.
        products.setValueCompat(premiumFactory.buildPlans(productDetails))
    }
}
