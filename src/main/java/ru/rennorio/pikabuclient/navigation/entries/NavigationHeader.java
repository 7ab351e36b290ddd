package ru.rennorio.pikabuclient.navigation.entries;

/**
 * The drawer header: the user's name (or the sign-in label) and avatar URL. An empty URL means no
 * avatar, and the placeholder is shown.
 */
public class NavigationHeader {
	private String title;
	private String avatarUrl;

	public NavigationHeader(String title, String avatarUrl) {
		this.title = title;
		this.avatarUrl = avatarUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
