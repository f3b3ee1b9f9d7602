/*
 * Marked for singleton-scope injection; holds two SingleLiveEvent streams that changes() and
 * state() return as they are.
 */
package app.clock

import android.support.di.Inject
import injection.Scope
import livedata.SingleLiveEvent

@Inject(share = Scope.Singleton)
class ProviderHolder {
  val primary = SingleLiveEvent<Any>()
  val secondary = SingleLiveEvent<Any>()

  fun changes(): SingleLiveEvent<Any> = primary

  fun state(): SingleLiveEvent<Any> = secondary
}
