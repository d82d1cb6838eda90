/*
 * Declares an empty class in the notify package, holding no state or behavior.
 */
package powerpanel.business.cloud.notify;

public class NotifyState {
}
