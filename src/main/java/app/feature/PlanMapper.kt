/*
 * Turns Play Billing ProductDetails into selectable PaymentOption objects for a plan picker, and
 * renders a PlanDto as plain text. buildPlans finds the monthly and yearly products and takes the
 * first pricing phase of each one's first offer. It then has the TextFormatter turn their
 * micro-unit prices into the saving text shown on every plan except the monthly one.
 */
package app.feature

import android.support.di.Inject
import app.compat.stringOrDefault
import injection.Scope
import app.selection.Selectable
import app.text.TextFormatter
import app.form.PlanDto
import com.android.billingclient.api.ProductDetails
import model.PaymentOption

@Inject(share = Scope.Singleton)
class PlanMapper(private val formatter: TextFormatter) {

    fun buildPlans(its: List<ProductDetails>): List<PaymentOption> {
        val monthly =
            its.find { it.productId == "premium_monthly" }
                ?.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)
        val yearly = its.find { it.productId == "premium_yearly" }?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
            0
        )
        // Both prices are needed for the saving text, so if either product or its first phase is
        // missing, no plans are returned at all.
        return if (monthly != null && yearly != null) {
            its.map { plan ->
                val saveText = formatter.formatSaving(monthly.priceAmountMicros, yearly.priceAmountMicros)
                createPlan(plan, saveText)
            }
        } else {
            emptyList()
        }
    }

    fun createPlan(details: ProductDetails, contentSave: String): PaymentOption =
        object : PaymentOption, Selectable {

            // This is set once when the object is made, so the monthly plan starts selected and
            // every other plan starts unselected. Later writes are kept in this field.
            override var isSelected: Boolean = hasPopular

            override val hasPopular: Boolean
                get() = details.productId == "premium_monthly"

            override val id: String
                get() = details.productId.stringOrDefault()

            override val name: String
                get() = formatter.planName(id)

            override val price: String
                get() = details.subscriptionOfferDetails
                    ?.get(0)
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.get(0)
                    ?.formattedPrice
                    .stringOrDefault()

            override val saving: String
                get() = if (hasPopular) "" else contentSave
        }

    /** A purchase the app could not save, as the e-mail text that asks for it to be restored (record field names). */
    fun map(plan: PlanDto): String = listOf(
        "email: ${plan.email}", "bill_type: ${plan.billType}", "order_id: ${plan.orderId}",
        "token_purchase: ${plan.tokenPurchase}", "id: ${plan.id}", "create_at: ${plan.createAt}",
        "bill_total: ${plan.billTotal}"
    ).joinToString("\n")
}
