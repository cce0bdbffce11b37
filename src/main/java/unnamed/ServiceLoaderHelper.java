/*
 * Returns fixed iterators over coroutine service implementations, one method per service type,
 * each yielding a single newly built Android instance. Any failure while building an instance
 * surfaces as ServiceConfigurationError, the unchecked error type that ServiceLoader iteration
 * also throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

public final class ServiceLoaderHelper {
  public static Iterator loadExceptionHandlers() {
    try {
      // Each call constructs a fresh instance, so repeated calls never share one object.
      return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()})
          .iterator();
    } catch (Throwable error) {
      // Errors as well as exceptions are caught here, and the original throwable stays attached as
      // the cause.
      throw new ServiceConfigurationError(error.getMessage(), error);
    }
  }

  public static Iterator loadMainDispatcherFactories() {
    try {
      return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()})
          .iterator();
    } catch (Throwable error) {
      throw new ServiceConfigurationError(error.getMessage(), error);
    }
  }
}
