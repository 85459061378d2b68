package com.lanvebex.portalnative.proxy;

import java.awt.Frame;
import java.net.URL;

import java.util.Base64;

/**
 * <b>Internal implementation</b> of an Authenticator for BASIC scheme.
 *
 */
public class BasicHttpAuthenticator implements DSAuthenticator {

	private String defaultUserName;
	private String defaultPassword;

	/**
	 * @see DSAuthenticator#schemeSupported
	 */
	public boolean schemeSupported(String scheme) {
		if (ProxyConfiguration.debugMode) {
            System.out.println("BasicHttpAuthenticator.schemeSupported(" + scheme + ")");
        }
		return (scheme != null && scheme.equalsIgnoreCase("basic"));
	}

	/**
	 * basic Auth string is the base64-encoded user and password, separated by a colon
	 */
	public String authString(URL url, String scheme, String realm,
			boolean interactive) {
		if (ProxyConfiguration.debugMode) {
            System.out.println("BasicHttpAuthenticator.authString("
				+ url + ", " + scheme + ", " + realm + ")");
        }
		if (scheme == null || !scheme.equalsIgnoreCase("basic")) {
            return null;
        }
		// the UserPasswordDialog is only shown to interactive callers
		if (!interactive) {
			System.err.println("BasicHttpAuthenticator.authString: It is unsafe to display UserPasswordDialog !");
			// show where the non-interactive call came from
			Thread.dumpStack();
			return null;
		}

		// use the application's parent frame, or a temporary one if none is set
		boolean createdParent = false;
		String dialogTitle = "Enter Network Password";
		Frame parentFrame = ProxyConfiguration.getParentFrame();
		if (parentFrame == null) {
			parentFrame = new Frame(dialogTitle);
			createdParent = true;
			parentFrame.show();
		}

		UserPasswordDialog basicDialog =
			new UserPasswordDialog
			(parentFrame, dialogTitle,
				" \nPlease type your user name and password." +
				"\nProxy server: "+ url.getHost()
				+":"+  url.getPort() + "\nRealm: " + realm + "\n ",
				defaultUserName, defaultPassword
			);
		basicDialog.show();

		if (createdParent) {
			parentFrame.dispose();
		}

		// reply 1: dialog cancelled
		if (basicDialog.getReply() == 1) {
            return null;
        }
		return makeBasicAuthorizationString(basicDialog.getUser(), basicDialog.getPassword());
	}


	/**
	 * basic Auth string is the base64-encoded user and password, separated by a colon
	 */
	private static String makeBasicAuthorizationString(
			String user, String password
	) {
		if ((user == null) || (password == null)) {
			return null;
		}
		String cleanUser     = user.trim();
		String cleanPassword = password.trim();
		if ((cleanUser.length() == 0) || (cleanPassword.length() == 0)) {
			return null;
		}

		// put syntax is  user:password in Base64 encoding
		byte encodingSource[] = (cleanUser + ":" + cleanPassword).getBytes();
		return Base64.getEncoder().encodeToString(encodingSource);
	}


	/**
	 * This method allows to set default username and password.
	 * The default user name and password will be set the next time a UserPasswordDialog is shown.
	 * @param newUserName the new default user name
	 * @param newPassword the new default password
	 */
	public void setDefaultUserNameAndPassword(String newUserName,
			String newPassword) {
		defaultUserName = newUserName;
		defaultPassword = newPassword;
	}
}
