/**
 * Single no-argument callback, appPreferencesChanged, that implementers receive.
 */
public interface AppPreferencesChangeListener {
    void appPreferencesChanged();
}
