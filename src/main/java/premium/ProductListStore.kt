package premium

import android.support.di.Inject
import androidx.lifecycle.v_2
import com.android.billingclient.api.ProductDetails
import livedata.setValueCompat
import app.feature.PlanMapper
import injection.Scope
import wc.PaymentOption

@Inject(share = Scope.FragmentOrActivity)
class ProductListStore(private val premiumFactory: PlanMapper) {

    val products = v_2<List<PaymentOption>>()

    fun updateProducts(productDetails: List<ProductDetails>) {
        // Each call replaces the published list outright; plans from earlier calls are not merged
        // in.
        products.setValueCompat(premiumFactory.buildPlans(productDetails))
    }
}
