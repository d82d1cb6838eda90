/*
 * Declares an empty class with no fields or methods.
 */
package powerpanel.business.cloud.database.dao;

public class EmqAuthenticationDao {
}
