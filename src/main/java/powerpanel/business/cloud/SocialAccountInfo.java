/*
 * The account signed in through a social login: the platform id, platform number and email that
 * the website's social info reply carries.
 */
package powerpanel.business.cloud;

import powerpanel.business.cloud.website.PlatformInfo;

public class SocialAccountInfo extends PlatformInfo
{
}
