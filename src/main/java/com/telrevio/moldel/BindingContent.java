package com.telrevio.moldel;

/**
 * The e-mail or phone number to bind and its platform (1 e-mail, 2 phone).
 */
public class BindingContent {

	/**
	 * Gson writes these field names as the JSON keys, so renaming one changes the request.
	 */
	private String text;
	private String platform;

	public void setText(String text) {
		this.text = text;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
