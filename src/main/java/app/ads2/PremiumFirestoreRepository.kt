/*
 * Reads and writes per-user premium documents in the Firestore "premium" collection, with
 * PayloadBuilder building every update map and parsing the fetched snapshot. Most methods address
 * the document id "[user]." followed by the email, while saveBill and renewBill use form.emailDb
 * as the id. Results go back through callbacks run from the Firestore task listeners rather than
 * through return values. saveBill creates the document with set when no existing PremiumDto is
 * passed, and otherwise hands off to renewBill, which updates it.
 */
package app.ads2

import android.support.di.Inject
import android.util.Log
import injection.Scope
import app.dto.PremiumDto
import app.feature.PayloadBuilder
import app.form.PlanDto
import com.google.firebase.firestore.FirebaseFirestore

@Inject(share = Scope.FragmentOrActivity)
class PremiumFirestoreRepository(private val fireStoreFactory: PayloadBuilder) {

    private val tag = PremiumFirestoreRepository::class.java.simpleName
    /**
     * Resolved on first use, so building the repository does not touch Firebase until a method
     * runs.
     */
    private val firestore by lazy {
        return@lazy FirebaseFirestore.getInstance()
    }
    private val collectionName = "premium"

    /**
     * A null email still forms an id through the string template, giving "[user].null". An update
     * on a document that does not exist fails and runs onFailure.
     */
    fun markDeleted(
        email: String?,
        datetime: String,
        onSuccess: () -> Unit, onFailure: () -> Unit
    ) {
        firestore.collection(collectionName).document("[user].$email")
            .update(
                fireStoreFactory.buildDeleteParams(datetime)
            )
            .addOnSuccessListener {
                onSuccess()
            }
            .addOnFailureListener {
                onFailure()
            }
    }


    /**
     * callBack runs on both success and failure, so the caller learns only that the write
     * finished, not whether it worked.
     */
    fun updateExpiry(
        email: String?, datetime: String, timeStamp: Long, callBack: () -> Unit
    ) {
        firestore.collection(collectionName).document("[user].$email")
            .update(
                fireStoreFactory.buildTimestampParams(datetime, timeStamp)
            )
            .addOnSuccessListener {
                callBack.invoke()
            }
            .addOnFailureListener {
                callBack.invoke()
            }
    }

    /**
     * Reports the update outcome as true on success and false on failure.
     */
    fun changeDeviceIdWithCallback(email: String, newID: String, devices: String, callBack: (Boolean) -> Unit) {
        firestore.collection(collectionName).document("[user].$email")
            .update(
                fireStoreFactory.buildDeviceParams(newID, devices)
            )
            .addOnSuccessListener {
                callBack.invoke(true)
            }
            .addOnFailureListener {
                callBack.invoke(false)
            }
    }

    /**
     * No failure listener is attached, so a failed update goes unreported; only a successful one
     * is logged.
     */
    fun changeDeviceId(email: String, newID: String, devices: String): Unit {
        firestore.collection(collectionName).document("[user].$email")
            .update(fireStoreFactory.buildDeviceParamsIfNew(newID, devices))
            .addOnSuccessListener {
                Log.e(tag, "changeDeviceID: $email")
            }
    }

    /**
     * result is invoked only from the success listener, so a failed read never calls it; a missing
     * document still succeeds and is passed to parseBill.
     */
    fun fetchHistories(
        email: String,
        result: (PremiumDto?) -> Unit,
    ) {
        Log.e(tag, "histories: $email")
        firestore.collection(collectionName).document("[user].$email").get().addOnSuccessListener { command ->
            val bill = fireStoreFactory.parseBill(command)
            Log.e(tag, "histories: $bill")
            result.invoke(bill)
        }
    }


    /**
     * With premium null the document is written with set, which creates it or overwrites it whole.
     * The callback receives the form paired with the write result.
     */
    fun saveBill(form: PlanDto, premium: PremiumDto?, success: (tp:Pair<PlanDto, Boolean>) -> Unit) {
        if (premium == null) {
            firestore.collection(collectionName).document(form.emailDb
                ).set(
                fireStoreFactory.buildBillParams(form)
            ).addOnSuccessListener {
                Log.e(tag, "insert: $form")
                success(form to true)
            }.addOnFailureListener {
                success(form to false)
            }
        } else {
            renewBill(form, premium, success)
        }
    }

    /**
     * Mutates the caller's form before the update, so the form passed back carries the new values.
     * For example, a premium.billTotal of 3 becomes 4, and renewal becomes true. The existing
     * premium.devices is passed into the update map.
     */
    fun renewBill(form: PlanDto, premium: PremiumDto, onSuccess: (tp:Pair<PlanDto, Boolean>) -> Unit) {
        form.apply {
            billTotal = premium.billTotal + 1
            renewal = true
        }
        firestore.collection(collectionName).document(form.emailDb)
            .update(
                fireStoreFactory.buildBillUpdateParams(form, premium.devices)
            )
            .addOnSuccessListener {
                Log.e(tag, "update: $form")
                onSuccess(form to true)
            }
            .addOnFailureListener {
                onSuccess(form to false)
            }
    }
}
