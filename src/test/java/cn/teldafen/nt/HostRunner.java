package cn.teldafen.nt;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the porting layer (javax.microedition.*, javax.wireless.*) is
 * loaded inside the Android sandbox like the game: Robolectric leaves every javax.* class to the
 * outer class loader, where MIDlet would extend an Activity that is not the sandbox's.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new PortingLayer(super.createClassLoaderConfig(method));
	}

	private static final class PortingLayer extends InstrumentationConfiguration {

		@SuppressWarnings("unchecked")
		PortingLayer(InstrumentationConfiguration c) {
			super((Map<String, String>) get(c, "classNameTranslations"), (Collection) get(c, "interceptedMethods"),
					(Collection<String>) get(c, "instrumentedPackages"), (Collection<String>) get(c, "instrumentedClasses"),
					(Collection<String>) get(c, "classesToNotAcquire"), (Collection<String>) get(c, "packagesToNotAcquire"),
					(Collection<String>) get(c, "classesToNotInstrument"), (Collection<String>) get(c, "packagesToNotInstrument"),
					(String) get(c, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.") || super.shouldAcquire(name);
		}

		private static Object get(InstrumentationConfiguration c, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(c);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
