// Host-side stand-in for the device's receiver lifecycle (Robolectric shadow of AppComponentFactory,
// named in robolectric.properties). Robolectric creates the manifest's receivers once, before the
// Application's onCreate; a device creates a new one for each broadcast, after it. The receiver
// handed to Robolectric does the latter.
package host;

import android.app.AppComponentFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppComponentFactory.class)
public class HostAppComponentFactory {
	@Implementation
	protected BroadcastReceiver instantiateReceiver(final ClassLoader classLoader, final String className, Intent intent) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent broadcast) {
				try {
					((BroadcastReceiver) classLoader.loadClass(className).getDeclaredConstructor().newInstance()).onReceive(context, broadcast);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}
}
