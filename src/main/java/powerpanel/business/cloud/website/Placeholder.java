/*
 * Empty class with no fields or methods, holding no state.
 */
package powerpanel.business.cloud.website;

public class Placeholder {
	
}
