/*
 * Hands a subject, message and address to platform code that sends email.
 */
package pl.evrelia.jelly_feed;

public interface SendEmailInterface {
	void sendEmail(String subject, String message, String email);
}
