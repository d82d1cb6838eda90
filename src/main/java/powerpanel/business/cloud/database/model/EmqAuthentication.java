/*
 * Declares an empty class with no fields or methods, so it holds no data.
 */
package powerpanel.business.cloud.database.model;

public class EmqAuthentication {
}
