package settings;

/**
 * Whether the online config lists are read from their test locations.
 */
public class ConfigSettings {
    private static final ConfigSettings INSTANCE = new ConfigSettings();
    private volatile boolean testConfig;

    public static ConfigSettings getInstance() {
        return INSTANCE;
    }

    public void setTestConfig(boolean testConfig) {
        this.testConfig = testConfig;
    }

    public boolean isTestConfig() {
        return testConfig;
    }
}
