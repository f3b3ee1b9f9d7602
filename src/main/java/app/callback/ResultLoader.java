/*
 * Loads a value of type T and hands it to a non-null callback wrapped in a ResultProvider.
 */
package app.callback;

import androidx.annotation.NonNull;

import com.google.firebase.annotations.DeferredApi;

public interface ResultLoader<T> {
  void load(@NonNull ResultCallback<T> callback);

  interface ResultCallback<T> {
    @DeferredApi
    void onResult(ResultProvider<T> result);
  }
}
