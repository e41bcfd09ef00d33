package ref.com.raceequalityfirst.utils;

/**
 * webViewFragment only constructs this; the contact email itself goes through APIManager.
 */
public class Mailing {
}
