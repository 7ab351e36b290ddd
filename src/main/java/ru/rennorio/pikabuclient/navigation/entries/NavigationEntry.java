package ru.rennorio.pikabuclient.navigation.entries;

import ru.rennorio.pikabuclient.navigation.NavigationSection;

/**
 * Type 3 marks a group header and type 1 an item. iconResId holds an icon resource, or -1 for
 * headers, and titleResId holds the string resource.
 */
public class NavigationEntry {
	private int type;

	private int iconResId;
	private int titleResId;
	private NavigationSection group;

	private NavigationEntry(NavigationSection group, int type, int iconResId, int titleResId) {
		this.group = group;
		this.type = type;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public static NavigationEntry createGroupHeader(int stringResId) {
		return new NavigationEntry(NavigationSection.GroupName, 3, -1, stringResId);
	}

	public static NavigationEntry createItem(int iconResId, int stringResId, NavigationSection group) {
		return new NavigationEntry(group, 1, iconResId, stringResId);
	}

	public NavigationSection getGroup() { return group; }

	public int getType() {
		return type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}
}
