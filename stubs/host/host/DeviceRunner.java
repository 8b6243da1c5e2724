// Stands in for the device's class loader: the app's own javax.microedition classes load with the rest of the app.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax class to the JVM, so the app's javax.microedition.media player
 * would reach the JVM's plain android.media classes instead of the device's. This runner loads the
 * app's javax.microedition classes in the sandbox, as the device loads them with the app.
 */
public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new AppClasses(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static final class AppClasses extends InstrumentationConfiguration {

        AppClasses(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                    || super.shouldAcquire(name);
        }
    }
}
