package translations;

import java.util.ResourceBundle;

/**
 * Reads the user-facing strings from the resource bundles translations.&lt;bundle&gt;.
 */
public class MessagesTranslator {

    private static final MessagesTranslator INSTANCE = new MessagesTranslator();

    public static MessagesTranslator getInstance() {
        return INSTANCE;
    }

    /**
     * A key the bundle lacks is returned as it is: NewGameFrame hands in an exception's own
     * message, such as a missing file's path.
     */
    public String getMessage(String bundle, String key) {
        final ResourceBundle messages = ResourceBundle.getBundle("translations." + bundle); //$NON-NLS-1$
        return messages.containsKey(key) ? messages.getString(key) : key;
    }
}
