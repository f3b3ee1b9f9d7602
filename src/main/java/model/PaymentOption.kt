/*
 * Only read-only values, so a row never changes the plan it shows.
 */
package model

/** A plan row of the plan sheet (PlanMapper builds them from Play's product details). */
interface PaymentOption {
    val id: String
    val name: String
    val price: String
    val saving: String
    val hasPopular: Boolean
}
