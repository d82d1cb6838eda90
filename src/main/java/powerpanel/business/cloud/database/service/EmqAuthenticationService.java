package powerpanel.business.cloud.database.service;

/**
 * Declares a public class with no members of its own.
 */
public class EmqAuthenticationService {
}
