package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * binds a vendor service, waits for its binder and makes one call on it.
 * The binder arrives on the main thread: call must run on a worker thread.
 *
 * @param <S> service interface
 * @param <R> result type
 */
final class ServiceConnector<S, R> implements ServiceConnection {

  /**
   * turns the raw binder into the service interface and calls it.
   */
  interface Transformer<S, R> {
    S asObject(IBinder raw);

    R convert(S service) throws RemoteException;
  }

  // how long the bind may take.
  private static final long TIMEOUT_SECONDS = 5;

  private final Context context;

  private final Intent intent;

  private final Transformer<S, R> transformer;

  private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

  ServiceConnector(Context context, Intent intent, Transformer<S, R> transformer) {
    this.context = context;
    this.intent = intent;
    this.transformer = transformer;
  }

  /**
   * bind, call and unbind.
   * @return the result, or null when the service can't be bound or the call fails
   */
  R call() {
    boolean bound = false;
    try {
      bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
      if (!bound) {
        return null;
      }
      final IBinder binder = binders.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
      if (null == binder) {
        return null;
      }
      return transformer.convert(transformer.asObject(binder));
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } finally {
      if (bound) {
        try {
          context.unbindService(this);
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    binders.offer(service);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }
}
