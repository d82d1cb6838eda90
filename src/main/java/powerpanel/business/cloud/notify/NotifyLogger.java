/*
 * Prints to standard output whether CloudWebsiteManager reports a given event name and website
 * event code as enabled.
 */
package powerpanel.business.cloud.notify;

import powerpanel.business.cloud.CloudWebsiteEvent;
import powerpanel.business.cloud.website.CloudWebsiteManager;

public class NotifyLogger {

	private static void logEventNotify(String eventName,CloudWebsiteEvent.WebsiteEventCode eventCode) {
		// The blank line sets each report apart from earlier console output.
		System.out.println();
		// The flag is only printed, never returned.
		boolean isNeedToNotify=CloudWebsiteManager.isEventEnabled(eventName,eventCode);
		System.out.println("eventMapToNotify: "+eventName+", CloudWebsiteEvent.Event: "+eventCode+", isNeedToNotify: "+isNeedToNotify);
	}
	
}
